/*
 * Binder interface whose only operation returns a string identifier.
 */
package ad.core;

import android.os.IInterface;

public interface IdentityService extends IInterface {
    String getIdentifier();
}
