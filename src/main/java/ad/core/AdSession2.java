/*
 * Abstract ad measurement session built on the Open Measurement SDK's friendly-obstruction
 * purposes; subclasses supply view registration, start and finish.
 */
package ad.core;

import android.view.View;

import com.iab.omid.library.algorixco.adsession.FriendlyObstructionPurpose;

public abstract class AdSession2 {

    /**
     * Runs AdSessionValidator.check first, then notNull on the configuration and the context, and
     * only after those builds an AdSessionImpl.
     */
    public static AdSession2 create(AdSessionConfig adSessionConfiguration, SessionContext sessionContext) {
        AdSessionValidator.check();
        AdSessionValidator.notNull(adSessionConfiguration, "AdSessionConfiguration is null");
        AdSessionValidator.notNull(sessionContext, "AdSessionContext is null");
        return new AdSessionImpl(adSessionConfiguration, sessionContext);
    }

    public abstract void addFriendlyObstruction(View view, FriendlyObstructionPurpose friendlyObstructionPurpose, String reason);

    public abstract void start();

    public abstract void registerAdView(View adView);

    public abstract void finish();
}
