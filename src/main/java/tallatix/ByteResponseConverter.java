/*
 * Reads the whole response body as text and parses it with Byte.valueOf, which throws
 * NumberFormatException for non-numeric text or values outside -128..127.
 */
package tallatix;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class ByteResponseConverter implements Converter<ResponseBody, Byte> {
    static final ByteResponseConverter INSTANCE = new ByteResponseConverter();

    ByteResponseConverter() {
    }

    @Override
    public Byte convert(ResponseBody value) throws IOException {
        return Byte.valueOf(value.string());
    }
}
