/*
 * Provides an OkHttp client with 60-second connect, read and write timeouts and an AuthInterceptor
 * on every request. Each get builds a new client; AppComponent wraps the Holder instance in
 * DoubleCheck, which keeps one client per component.
 */
package unnamed;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.concurrent.TimeUnit;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class ClientFactory implements Factory {

    @Override
    public final Object get() {
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        builder.connectTimeout(60, timeUnit);
        builder.readTimeout(60, timeUnit);
        builder.writeTimeout(60, timeUnit);
        builder.addInterceptor(new AuthInterceptor());
        okhttp3.OkHttpClient client = builder.build();
        return Preconditions.checkNotNullFromProvides(client);
    }

    public static final class Holder {
        /**
         * The factory holds no state, so one shared instance serves every graph.
         */
        public static final unnamed.ClientFactory INSTANCE = new unnamed.ClientFactory();

    }
}
