/*
 * Mutable holder for a reply: an int code, an int count and an untyped data object, set either by
 * the (code, count, data) constructor or by the setters.
 */
package app.api;

public class ValueHolder {
    public int code;
    public Object data;
    public int count;

    public ValueHolder(int code, int count, Object data) {
        this.code = code;
        this.count = count;
        this.data = data;
    }

    public ValueHolder() {
    }

    public int getCount() {
        return count;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
