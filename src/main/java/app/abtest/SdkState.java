/*
 * Ordered SDK lifecycle stages; AbTestManager compares ordinal() values, so declaration order
 * defines progress.
 */
package app.abtest;

/**
 * SDK State
 */
enum SdkState {
    NOT_INITIALIZED(0),
    INITIALIZING(1),
    INITIALIZED(2),
    REQUEST_SENT(3),
    HAS_RESPONSE(4),
    RESPONSE_PROVIDED(5);

    private final int code;

    SdkState(int start) {
        this.code = start;
    }


}
