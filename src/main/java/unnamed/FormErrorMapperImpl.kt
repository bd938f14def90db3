/*
 * Turns a response error into a form error chosen by its title: "ConnectException" gives code 2,
 * "Timeout" gives 4, and any other title gives 1. The detail becomes the message.
 */
package unnamed

import com.dalmelio.xcmp.data.common.remote.dto.FormError

class FormErrorMapperImpl : ErrorMapper {

  override fun mapToFormError(responseError: ResponseError): FormError {
    return when (responseError.title) {
      "ConnectException" -> FormError(2, responseError.detail.toString())
      "Timeout" -> FormError(4, responseError.detail.toString())
      else -> FormError(1, responseError.detail.toString())
    }
  }
}
