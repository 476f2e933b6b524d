/*
 * Holds the outcome flag, a message and the raw payload of one reply; the payload needs a second
 * parse into its concrete type.
 */
package cn.ralvolix.kuaiyl.model.normal;

/**
 * The envelope of every API reply; data is kept as JSON text.
 */
public class BaseResponse {

    /**
     * Defaults to false, so a reply that lacks this field reads as a failure.
     */
    private boolean result;

    private String message;

    private String data;

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
