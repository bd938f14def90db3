/*
 * Holds one A/B config result: the response JSON text, whether it arrived after the timeout, the
 * elapsed time and the event JSON still to send. The with* setters return the same instance, so
 * AbTestRequest can chain them.
 */
package app.abtest;

class AbTestEvent {


    private boolean expired;
    /**
     * Event JSON still to be sent; AbTestManager sets it to "" after handing it to the listener,
     * so a repeat dispatch finds it empty.
     */
    private String eventData;
    private String eventName;
    private String response;
    private int elapsedMs;



    protected AbTestEvent(String eventName) {
        this.eventName = eventName;
    }


    protected AbTestEvent withResponse(String response) {
        this.response = response;
        return this;
    }

    protected String getEventData() {
        return eventData;
    }

    protected AbTestEvent withElapsedMs(int elapsedMs) {
        this.elapsedMs = elapsedMs;
        return this;
    }

    protected boolean isExpired() {
        return expired;
    }


    protected String getResponse() {
        return response;
    }

    protected AbTestEvent withExpired(boolean expired) {
        this.expired = expired;
        return this;
    }

    protected AbTestEvent withEventData(String eventData) {
        this.eventData = eventData;
        return this;
    }
}
