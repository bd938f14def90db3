// Stand-in for the PubMatic OpenWrap mediation adapter of Google Mobile Ads (com.google.ads.mediation.openwrap), which is not served here: plain; it keeps what it is told. Called members only.
package com.google.ads.mediation.openwrap;

import com.google.android.gms.ads.VersionInfo;

public class AdMobOpenWrapAdapter {
    public VersionInfo getVersionInfo() { return new VersionInfo(3, 0, 0); }
}
