/*
 * Wraps a single int id, which stays 0 until set.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class ContentType {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
