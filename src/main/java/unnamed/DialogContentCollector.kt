package unnamed

import com.dalmelio.xcmp.data.common.remote.dto.FormError
import kotlinx.coroutines.flow.FlowCollector

class DialogContentCollector<T>(
    private val useCase: StateUseCaseImpl,
    private val onSuccess: () -> Unit,
    private val onError: (FormError) -> Unit,
) : FlowCollector<T> {

    /**
     * Success stores the payload as dialog content before calling onSuccess. An error is mapped to
     * a FormError. Either cast throws if the payload has another type.
     */
    override suspend fun emit(value: T) {
        when (value) {
            is ApiResult.Success<*> -> {
                useCase.stateLocalRepository.setDialogContent(value.data as String)
                ConsentLogger.log("Successfully retrieving dialog content", null)
                onSuccess()
            }

            is ApiResult.Error<*> -> {
                ConsentLogger.log("Response dialog content not success: ${value.rawResponse}", null)
                onError(useCase.generateFormErrorUseCase.mapToFormError(value.rawResponse as ErrorResponse))
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }
}
