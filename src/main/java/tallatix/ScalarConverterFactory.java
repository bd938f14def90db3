/*
 * A Retrofit converter factory for String and eight scalar types, each in boxed or primitive form.
 * A request body of one of these types becomes plain text, and a response body is parsed back into
 * the matching type by a per-type singleton converter. Returning null from either method tells
 * Retrofit to try the next registered factory, so unsupported types fall through to it.
 */
package tallatix;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class ScalarConverterFactory extends Converter.Factory {
    private ScalarConverterFactory() {
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] annotations2, Retrofit retrofit) {
        // Types are compared by identity, so only these exact classes match; a parameterized type,
        // or a supertype such as Object or Number, gets no converter here.
        if (type == String.class || type == Boolean.TYPE || type == Boolean.class || type == Byte.TYPE || type == Byte.class || type == Character.TYPE || type == Character.class || type == Double.TYPE || type == Double.class || type == Float.TYPE || type == Float.class || type == Integer.TYPE || type == Integer.class || type == Long.TYPE || type == Long.class || type == Short.TYPE || type == Short.class) {
            return ObjectToTextBodyConverter.INSTANCE;
        }
        return null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Each primitive and its wrapper map to the same converter, so a body of "42" requested as
        // int or as Integer goes through IntegerResponseConverter.
        if (type == String.class) {
            return StringResponseConverter.INSTANCE;
        }
        if (type == Boolean.class || type == Boolean.TYPE) {
            return BooleanResponseConverter.INSTANCE;
        }
        if (type == Byte.class || type == Byte.TYPE) {
            return ByteResponseConverter.INSTANCE;
        }
        if (type == Character.class || type == Character.TYPE) {
            return CharacterResponseConverter.INSTANCE;
        }
        if (type == Double.class || type == Double.TYPE) {
            return DoubleResponseConverter.INSTANCE;
        }
        if (type == Float.class || type == Float.TYPE) {
            return FloatResponseConverter.INSTANCE;
        }
        if (type == Integer.class || type == Integer.TYPE) {
            return IntegerResponseConverter.INSTANCE;
        }
        if (type == Long.class || type == Long.TYPE) {
            return LongResponseConverter.INSTANCE;
        }
        if (type == Short.class || type == Short.TYPE) {
            return ShortResponseConverter.INSTANCE;
        }
        return null;
    }

    /**
     * The constructor is private, so this is the only way to get an instance; each call makes a
     * new one, but all instances share the same converter singletons.
     */
    public static ScalarConverterFactory create() {
        return new ScalarConverterFactory();
    }
}
