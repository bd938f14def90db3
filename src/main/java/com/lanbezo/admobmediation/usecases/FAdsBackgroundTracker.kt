package com.lanbezo.admobmediation.usecases

/**
 * In FAdsBackgroundTimeTrackingUseCase, onForeground reports only if a click and a background were
 * both recorded since the last report.
 */
interface FAdsBackgroundTracker {

    /**
     * Informs the use case that the app has been brought to the foreground.
     * Sends 'time_[event_name]', 'ms_from_background', and optionally 'ms_from_coordinates', 'lastx' and 'lasty' values.
     * */
    fun onForeground()

    /**
     * Informs the use case about user touch position, for 'lastx' and 'lasty' value.
     *
     * @param lastX The position on the X axis.
     * @param lastY The position on the Y axis.
     * */
    fun onTouchPosition(lastX: Float, lastY: Float)

    /**
     * Informs the use case about a user interaction event.
     *
     * @param eventName The name of the click event.
     * @param eventParams The params associated with the click event.
     * */
    fun onClickEvent(eventName: String, eventParams: Map<String, String>)

    /**
     * Informs the use case that the app has gone to the background.
     * */
    fun onBackground()
}
