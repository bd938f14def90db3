/*
 * Reads the whole response body as text and returns its single character.
 */
package tallatix;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class CharacterResponseConverter implements Converter<ResponseBody, Character> {
    static final CharacterResponseConverter INSTANCE = new CharacterResponseConverter();

    CharacterResponseConverter() {
    }

    @Override
    public Character convert(ResponseBody value) throws IOException {
        String body = value.string();
        // An empty body and "ab" both fail here; a surrogate pair is two chars long, so it is
        // rejected as well.
        if (body.length() != 1) {
            throw new IOException("Expected body of length 1 for Character conversion but was " + body.length());
        }
        return Character.valueOf(body.charAt(0));
    }
}
