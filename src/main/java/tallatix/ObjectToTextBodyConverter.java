/*
 * Turns any value into a plain-text UTF-8 request body through String.valueOf, so a null value is
 * sent as the text "null". One shared instance serves every type.
 */
package tallatix;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class ObjectToTextBodyConverter<T> implements Converter<T, RequestBody> {
    static final ObjectToTextBodyConverter<Object> INSTANCE = new ObjectToTextBodyConverter<>();
    private static final MediaType PLAIN_TEXT_TYPE = MediaType.get("text/plain; charset=UTF-8");

    private ObjectToTextBodyConverter() {
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        return RequestBody.create(PLAIN_TEXT_TYPE, String.valueOf(value));
    }
}
