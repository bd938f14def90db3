/*
 * Checks that creating RenlaRixSdkInitProvider starts ExtendedUserIdService, so that a direct user
 * id set before it is handled. That id must come back trimmed for the LiveRampIdProvider class,
 * appear as one HTTP parameter, and reach the targeting listener once with managed false.
 */
package com.renlarix.sdk;

import static org.junit.Assert.assertEquals;

import com.renlarix.sdk.identity.ExtendedUserIdService;
import com.renlarix.sdk.identity.impl.LiveRampIdProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

@RunWith(RobolectricTestRunner.class)
public class RenlaRixSdkInitProviderTest {
    private final KClass<LiveRampIdProvider> liveRamp = JvmClassMappingKt.getKotlinClass(LiveRampIdProvider.class);

    /**
     * Both objects are singletons that outlive the test, so the service is reset and the listener
     * removed to keep this id out of later tests.
     */
    @After
    public void tearDown() {
        ExtendedUserIdService.INSTANCE.reset();
        RenlaRixTargetingData.INSTANCE.setUserIdListener(null);
    }

    @Test
    public void startsTheUserIdServiceWhichHandsAnEarlierDirectIdToItsProvider() {
        List<String> reported = new ArrayList<>();
        RenlaRixTargetingData.INSTANCE.setUserIdListener((id, type, managed) -> reported.add(type + ":" + id + ":" + managed));
        ExtendedUserIdService.INSTANCE.setDirectUserIdValue(" id-1 ", liveRamp);

        // Setting up the content provider runs its onCreate; the assertions right after rely on
        // that start having handed over the earlier id before this call returns.
        Robolectric.setupContentProvider(RenlaRixSdkInitProvider.class, "com.garvatia.liner.renlarixsdkinitprovider");

        assertEquals("id-1", ExtendedUserIdService.INSTANCE.getUserIdValueOrNull(liveRamp));
        assertEquals(Map.of("liveramp_idl", "id-1"), ExtendedUserIdService.getIdsAsHttpParams());
        assertEquals(List.of("LIVERAMP:id-1:false"), reported);
    }
}
