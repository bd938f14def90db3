/*
 * Reads the whole response body as text and parses it with Double.valueOf, which trims surrounding
 * whitespace and throws NumberFormatException for non-numeric text.
 */
package tallatix;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class DoubleResponseConverter implements Converter<ResponseBody, Double> {
    static final DoubleResponseConverter INSTANCE = new DoubleResponseConverter();

    DoubleResponseConverter() {
    }

    @Override
    public Double convert(ResponseBody value) throws IOException {
        return Double.valueOf(value.string());
    }
}
