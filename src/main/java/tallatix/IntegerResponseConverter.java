/*
 * Reads the whole response body as text and parses it with Integer.valueOf; whitespace, a decimal
 * point or a value outside int range throws NumberFormatException.
 */
package tallatix;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class IntegerResponseConverter implements Converter<ResponseBody, Integer> {
    static final IntegerResponseConverter INSTANCE = new IntegerResponseConverter();

    IntegerResponseConverter() {
    }

    @Override
    public Integer convert(ResponseBody value) throws IOException {
        return Integer.valueOf(value.string());
    }
}
