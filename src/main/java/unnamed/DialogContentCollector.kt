/*
 * Collects a flow of Result values for the dialog content. On a success it stores the payload,
 * cast to String, in the use case's local repository and calls onSuccess. On an error it maps the
 * raw response, cast to ResponseError, into a FormError for onError. Any other emitted value
 * throws NoWhenBranchMatchedException.
 */
package unnamed

import com.dalmelio.xcmp.data.common.remote.dto.FormError
import kotlinx.coroutines.flow.FlowCollector

class DialogContentCollector<T>(
    private val useCase: StateUseCaseImpl,
    private val onSuccess: () -> Unit,
    private val onError: (FormError) -> Unit,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        when (value) {
            is Result.Success<*> -> {
                useCase.stateLocalRepository.setDialogContent(value.data as String)
                Logger2.log("Successfully retrieving dialog content", null)
                onSuccess()
            }

            is Result.Error<*> -> {
                Logger2.log("Response dialog content not success: ${value.rawResponse}", null)
                onError(useCase.generateFormErrorUseCase.mapToFormError(value.rawResponse as ResponseError))
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }
}
