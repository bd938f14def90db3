/*
 * Reads the whole response body as text and parses it with Short.valueOf, which throws
 * NumberFormatException for non-numeric text or values outside short range.
 */
package tallatix;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class ShortResponseConverter implements Converter<ResponseBody, Short> {
    static final ShortResponseConverter INSTANCE = new ShortResponseConverter();

    ShortResponseConverter() {
    }

    @Override
    public Short convert(ResponseBody value) throws IOException {
        return Short.valueOf(value.string());
    }
}
