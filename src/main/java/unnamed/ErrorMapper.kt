/*
 * Contract for converting a ResponseError into a FormError.
 */
package unnamed

import com.dalmelio.xcmp.data.common.remote.dto.FormError

interface ErrorMapper {
    fun mapToFormError(responseError: ResponseError): FormError
}
