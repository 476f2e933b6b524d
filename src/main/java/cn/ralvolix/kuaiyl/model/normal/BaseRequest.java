/*
 * Generic envelope whose type parameter fixes the payload type for each call, so one class serves
 * every request shape.
 */
package cn.ralvolix.kuaiyl.model.normal;

/**
 * The wrapper of most API requests: id, caller, sign and the request data.
 */
public class BaseRequest<T> {

    /**
     * This id is a long, unlike the int ids of most stored tables.
     */
    private long id;

    private String caller;

    private String sign;

    /**
     * Stays null until setData is called, and the envelope itself never inspects it.
     */
    private T data;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
