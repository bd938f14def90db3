/*
 * Tests AbTestRequests.verifySignature with a fresh RSA key pair made on each run. A purchase JSON
 * is signed with SHA1withRSA, and both the key and the signature are passed as Base64 without line
 * wraps. Only the exact data, with its own signature under the matching public key, is accepted. A
 * key string that doesn't parse must raise IOException rather than return false.
 */
package app.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** The purchase signature check that billing rests on. */
@RunWith(RobolectricTestRunner.class)
public class AbTestRequestsTest {
	@Test
	public void onlyDataSignedWithTheAppsKeyPasses() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		String data = "{\"orderId\":\"GPA.1\",\"productId\":\"monthly.subscription.2.99\"}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes());
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

		assertTrue(AbTestRequests.verifySignature(publicKey, data, signature));
		// Changing a single character of the order id is enough to break the signature.
		assertFalse(AbTestRequests.verifySignature(publicKey, data.replace("GPA.1", "GPA.2"), signature));
		// An empty signature yields false instead of an exception.
		assertFalse(AbTestRequests.verifySignature(publicKey, data, ""));
		String otherKey = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
		// A valid signature checked under another pair's public key fails.
		assertFalse(AbTestRequests.verifySignature(otherKey, data, signature));
	}

	@Test(expected = IOException.class)
	public void anUnreadableKeyIsAnError() throws Exception {
		// The key string is valid Base64 but not a parsable public key, so the call is expected to
		// throw.
		AbTestRequests.verifySignature("bm90IGEga2V5", "{}", "c2ln");
	}
}
