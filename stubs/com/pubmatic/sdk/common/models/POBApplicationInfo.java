// Stand-in for the PubMatic OpenWrap SDK (com.pubmatic.sdk), which is not served here: plain; it keeps what it is told. Called members only.
package com.pubmatic.sdk.common.models;

import java.net.URL;

public class POBApplicationInfo {
    private URL storeURL;

    public URL getStoreURL() { return storeURL; }
    public void setStoreURL(URL url) { storeURL = url; }
}
