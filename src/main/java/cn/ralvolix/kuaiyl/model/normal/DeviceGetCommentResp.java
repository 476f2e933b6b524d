/*
 * Holds the hottest and latest comments as two raw Strings with getters/setters; nothing here
 * splits them into separate comments.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceGetCommentResp {
    /**
     * 获得评论响应体
     */
    private String hottestComments;
    /**
     * The same two String fields also exist on DeviceSnapDetailResp.
     */
    private String latestComments;

    public String getHottestComments() {
        return hottestComments;
    }

    public void setHottestComments(String hottestComments) {
        this.hottestComments = hottestComments;
    }

    public String getLatestComments() {
        return latestComments;
    }

    public void setLatestComments(String latestComments) {
        this.latestComments = latestComments;
    }
}
