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
        p9.z_2.a_2 builder = new p9.z_2.a_2();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // Three builder settings each get 60 seconds, then AuthInterceptor is added before the
        // client is built.
        builder.new_(60, timeUnit);
        builder.instanceof_(60, timeUnit);
        builder.h(60, timeUnit);
        builder.do__2(new AuthInterceptor());
        p9.z_2 client = builder.if__2();
        return Preconditions.new_(client);
    }

    public static final class Holder {
        /**
         * One shared factory instance; every component wires this same object.
         */
        public static final unnamed.ClientFactory INSTANCE = new unnamed.ClientFactory();

    }
}
