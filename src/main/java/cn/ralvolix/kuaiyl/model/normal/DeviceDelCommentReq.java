/*
 * Holds kylUid, kylDsn and the comment ids, each with a getter/setter.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceDelCommentReq {
    /**
     * commentId 单个评论id
     * commentIds 多个评论id
     */
    private long kylUid;
    private String kylDsn;
    /**
     * This is a primitive int, so an unset commentId reads as 0 and cannot be told apart from an
     * explicit 0, unlike the nullable collectId of DeviceDelCollectReq.
     */
    private int commentId;
    private String commentIds;

    public long getKylUid() {
        return kylUid;
    }

    public void setKylUid(long kylUid) {
        this.kylUid = kylUid;
    }

    public String getKylDsn() {
        return kylDsn;
    }

    public void setKylDsn(String kylDsn) {
        this.kylDsn = kylDsn;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public String getCommentIds() {
        return commentIds;
    }

    public void setCommentIds(String commentIds) {
        this.commentIds = commentIds;
    }
}
