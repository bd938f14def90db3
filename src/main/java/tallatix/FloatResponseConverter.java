/*
 * Reads the whole response body as text and parses it with Float.valueOf, which trims surrounding
 * whitespace and throws NumberFormatException for non-numeric text.
 */
package tallatix;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class FloatResponseConverter implements Converter<ResponseBody, Float> {
    static final FloatResponseConverter INSTANCE = new FloatResponseConverter();

    FloatResponseConverter() {
    }

    @Override
    public Float convert(ResponseBody value) throws IOException {
        return Float.valueOf(value.string());
    }
}
