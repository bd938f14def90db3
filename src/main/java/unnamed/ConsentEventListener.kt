/*
 * Callbacks through which consent handling reports keys and values to store or remove, errors,
 * redirects, status changes and dismissal.
 */
package unnamed

import com.dalmelio.xcmp.data.common.remote.dto.FormError

interface ConsentEventListener {
  fun storeKeys(keys: Set<String>)
  fun removeKeys(keys: Set<String>)
  fun <T> storeValues(values: Map<String, T>)
  fun <T> storeTypedValues(values: Map<String, T>)
  fun onError(error: FormError?)
  fun onRedirect(url: String)
  fun onStatus(status: String?)
  fun onDismiss()
}
