/*
 * Reads the whole response body as text and parses it with Long.valueOf; whitespace, a decimal
 * point or a value outside long range throws NumberFormatException.
 */
package tallatix;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class LongResponseConverter implements Converter<ResponseBody, Long> {
    static final LongResponseConverter INSTANCE = new LongResponseConverter();

    LongResponseConverter() {
    }

    @Override
    public Long convert(ResponseBody value) throws IOException {
        return Long.valueOf(value.string());
    }
}
