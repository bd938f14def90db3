package app.net

import request.Request

class ErrorHandlerHolder : HandlerHolder {
    // Invoked with the failure cause and the request it happened on; does nothing by default.
    var errorHandler: suspend (cause: Throwable, request: Request) -> Unit = { _, _ -> }
        /**
         * Outside code can read and invoke the handler, but only this class can reassign it.
         */
        private set
}
