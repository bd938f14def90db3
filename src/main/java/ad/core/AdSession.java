package ad.core;

import android.webkit.WebView;

import com.iab.omid.library.algorixco.adsession.AdSessionContextType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Represents a viewability tracked entity.
 */
public final class AdSession {
    private final AdSessionContextType contextType;
    private final LibraryInfo partner;
    private final WebView webView;
    private final String omSdkScript;
    private final String customReferenceData;
    private final String contentUrl;
    private final List<VerificationResource> verificationScripts = new ArrayList<>();
    private final Map<String, VerificationResource> verificationResources = new HashMap<>();

    /**
     * Private constructor.
     *
     * @param partner        Integrations's information.
     * @param webView        WebView reference.
     * @param omSdkScript             OMID SDK JS script.
     * @param verificationScripts     Verification script.
     * @param contentUrl              Content URL related with the session, if any.
     * @param customReferenceIdentifier Injected custom reference identifier.
     * @param contextType             AdSessionContextType of the impression.
     */
    private AdSession(LibraryInfo partner,
                      WebView webView,
                      String omSdkScript,
                      List<VerificationResource> verificationScripts,
                      String contentUrl,
                      String customReferenceIdentifier,
                      AdSessionContextType contextType) {
        this.partner = partner;
        this.webView = webView;
        this.omSdkScript = omSdkScript;
        this.contextType = contextType;

        // A null list, as on the HTML path, leaves both collections empty.
        if (verificationScripts != null) {
            this.verificationScripts.addAll(verificationScripts);
            for (VerificationResource scriptResource : verificationScripts) {
                // Each resource gets a fresh random key. A resource passed twice is stored under
                // two keys, and map iteration order does not follow list order.
                verificationResources.put(UUID.randomUUID().toString(), scriptResource);
            }
        }

        // The content URL is never validated and may be null in both factories.
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceIdentifier;
    }

    /**
     * For Native integration
     * Factory function that represents a viewability tracked entity.
     *
     * @param partner                   Integration's information.
     * @param omidSdkScript             OMID SDK JS script.
     * @param verificationScript        List of VerificationScriptResources.
     * @param contentUrl                Content URL related with the session, if any.
     * @param customReferenceIdentifier Custom reference identifier. May be null.
     * @return AdSession object for this integration session.
     */
    public static AdSession createNative(LibraryInfo partner,
                                         String omidSdkScript,
                                         List<VerificationResource> verificationScript,
                                         String contentUrl,
                                         String customReferenceIdentifier) {

        // Native sessions need partner, script and verification list. The WebView always stays
        // null for them.
        ParamsProvider.requireNonNull(partner, "Partner is null");
        ParamsProvider.requireNonNull(omidSdkScript, "OM SDK JS script content is null");
        ParamsProvider.requireNonNull(verificationScript, "VerificationScriptResources is null");

        // Only a non-null reference identifier is length-checked against the 256-character limit.
        // Null passes through unchanged.
        if (null != customReferenceIdentifier) {
            ParamsProvider.requireMaxLength(customReferenceIdentifier, 256, "CustomReferenceData is greater than 256 characters");
        }

        return new AdSession(partner,
                null,
                omidSdkScript,
                verificationScript,
                contentUrl,
                customReferenceIdentifier,
                AdSessionContextType.NATIVE);
    }

    /**
     * For Html integration.
     * Factory function that represents a viewability tracked entity.
     *
     * @param partner                   Integration's information.
     * @param webView                   WebView reference.
     * @param contentUrl                Content URL related with the session, if any.
     * @param customReferenceIdentifier Custom reference identifier. May be null.
     * @return AdSession object for this integration session.
     */
    public static AdSession createHtml(LibraryInfo partner,
                                       WebView webView,
                                       String contentUrl,
                                       String customReferenceIdentifier) {

        ParamsProvider.requireNonNull(partner, "Partner is null");
        ParamsProvider.requireNonNull(webView, "WebView is null");

        if (null != customReferenceIdentifier) {
            ParamsProvider.requireMaxLength(customReferenceIdentifier, 256, "CustomReferenceData is greater than 256 characters");
        }

        // HTML sessions carry no OM SDK script and no verification resources, so getScriptContent
        // returns null and both collections are empty.
        return new AdSession(partner,
                webView,
                null,
                null,
                contentUrl,
                customReferenceIdentifier,
                AdSessionContextType.HTML);
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Read-only views. The backing collections are filled only in the constructor, so their
     * contents stay fixed afterwards.
     */
    public Map<String, VerificationResource> getVerificationResources() {
        return Collections.unmodifiableMap(verificationResources);
    }

    public AdSessionContextType getContextType() {
        return contextType;
    }

    public String getScriptContent() {
        return omSdkScript;
    }

    public LibraryInfo getPartner() {
        return partner;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public List<VerificationResource> getVerificationScripts() {
        return Collections.unmodifiableList(verificationScripts);
    }

    public String getCustomReferenceData() {
        return customReferenceData;
    }
}
