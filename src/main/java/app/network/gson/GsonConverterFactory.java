/*
 * Plugs Gson into Retrofit. For each request or response type Retrofit asks about, it looks up a
 * Gson TypeAdapter and wraps it, together with the factory's Gson instance, in a
 * GsonRequestBodyConverter or a GsonResponseBodyConverter. The Gson instance is fixed when the
 * factory is created and is shared by every converter it returns, so its configuration applies to
 * all of them.
 */
package app.network.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/** A {@linkplain Converter.Factory converter} which uses Gson for JSON. */
public final class GsonConverterFactory extends Converter.Factory {

  private final Gson gson;

  private GsonConverterFactory(Gson gson) {
    this.gson = gson;
  }

  public static GsonConverterFactory create() {
    // Uses a Gson with default settings.
    return create(new Gson());
  }

  public static GsonConverterFactory create(Gson gson) {
    // Null is rejected here, when the factory is built; otherwise the first converter lookup would
    // fail on gson.getAdapter.
    if (gson == null) {
      throw new NullPointerException("gson == null");
    }
    return new GsonConverterFactory(gson);
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
                                                        Retrofit retrofit) {
    // Annotations and the Retrofit instance are ignored, so the adapter is chosen by type alone.
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                         Retrofit retrofit) {
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonResponseBodyConverter<>(gson, adapter);
  }
}
