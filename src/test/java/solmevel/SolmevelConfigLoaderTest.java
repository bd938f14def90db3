/*
 * Tests SolmevelConfigLoader.Parser on JSON with a habr section: a full section fills a
 * SolmevelDataModel, while a section that is off, has an empty key or is absent gives null. The
 * parse helper collects whatever the parser passes to its callback and requires exactly one call,
 * so even a null result must be delivered.
 */
package solmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SolmevelConfigLoaderTest {
    private static SolmevelDataModel parse(String json) throws Exception {
        List<SolmevelDataModel> got = new ArrayList<>();
        SolmevelConfigLoader.Parser.parse(new JSONObject(json), got::add);
        assertEquals(1, got.size());
        return got.get(0);
    }

    @Test
    public void readsTheHabrSection() throws Exception {
        SolmevelDataModel model = parse("{\"habr\":{\"key\":\"k1\",\"isOn\":1,\"banner\":{\"mode\":2},"
                + "\"interstitial\":{\"mode\":3},\"blckByNet\":[\"AppLovin\",\"Mintegral\"],\"intTimeLim\":30,"
                + "\"mute\":1,\"cretId\":[\"c\",\"c\"],\"retry\":2}}");
        assertEquals("k1", model.getKey());
        // Banner mode 2 is kept, but interstitial mode 3 comes back null, and rewarded, which is
        // absent, is null too.
        assertEquals(Integer.valueOf(2), model.getBannerModeType());
        assertNull(model.getInterstitialModeType());
        assertNull(model.getRewardedModeType());
        assertEquals(List.of("AppLovin", "Mintegral"), model.getBlockByNetwork());
        assertEquals(30, model.getInterstitialTimeLimit());
        assertTrue(model.getMute());
        // The creative ids c and c collapse to one entry in the set.
        assertEquals(Set.of("c"), model.getCreativeIds());
        assertEquals(2, model.getRetry());
    }

    @Test
    public void anOffOrKeylessOrMissingSectionGivesNull() throws Exception {
        assertNull(parse("{\"habr\":{\"key\":\"k1\",\"isOn\":0}}"));
        // An empty key counts as no key, even with isOn set to 1.
        assertNull(parse("{\"habr\":{\"key\":\"\",\"isOn\":1}}"));
        assertNull(parse("{}"));
    }
}
