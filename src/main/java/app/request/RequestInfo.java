/*
 * Serializable holder for a request's code, message, position and size. The values are set and
 * read back through plain accessors with no checks.
 */
package app.request;

import java.io.Serializable;

public class RequestInfo implements Serializable {
    private int code;
    private String message;
    private int position;
    private int size;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getPosition() {
        return this.position;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Only the exact value -101 marks the size as unknown; 0 and other negatives count as known.
     */
    public boolean isSizeUnknown() {
        return this.size == -101;
    }
}
