// Stand-in for OneTrust's headless CMP SDK (OTEventListener): the listener type that
// addEventListener takes.
package com.onetrust.otpublishers.headless.Public;

public interface OTEventListener {
}
