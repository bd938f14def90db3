/*
 * Checks that StartDelayParser reads delayStartAfterInitialization as seconds and returns
 * milliseconds, so 2.5 gives 2500, and that a missing key or a non-numeric value gives 0.
 */
package pelnozo;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartDelayParserTest {
    @Test
    public void secondsBecomeMillisecondsAndAMissingOrBadValueIsNoDelay() throws Exception {
        assertEquals(2500L, StartDelayParser.Companion.parse(new JSONObject("{\"delayStartAfterInitialization\":2.5}")));
        assertEquals(0L, StartDelayParser.Companion.parse(new JSONObject("{}")));
        assertEquals(0L, StartDelayParser.Companion.parse(new JSONObject("{\"delayStartAfterInitialization\":\"soon\"}")));
    }
}
