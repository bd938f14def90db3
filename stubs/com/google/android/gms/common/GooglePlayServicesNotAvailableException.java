// Stand-in for Play services' advertising id (com.google.android.gms.ads.identifier), not served outside
// Google's Maven: one random id for this process, ad tracking not limited. Called members only.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
