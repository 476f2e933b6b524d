/*
 * Summarizes one user's comments as a total count, a likes count and the entries themselves.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceGetMyCommentResp {

    /**
     * total is a long while likes is an int, and lists is one String, so the entries need a second
     * parse.
     */
    private long total;

    private int likes;

    private String lists;

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getLists() {
        return lists;
    }

    public void setLists(String lists) {
        this.lists = lists;
    }
}
