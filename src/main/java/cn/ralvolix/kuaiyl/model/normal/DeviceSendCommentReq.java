/*
 * Carries one new comment or reply to be sent. The target is given twice, once as dataId/dataType
 * and once as snapId/snapType, and the reply fields point at an existing comment. The requester
 * fields caller, kylDsn and kylUid match those of the other Device*Req types.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceSendCommentReq {

    private String caller;

    private String kylDsn;

    private long kylUid;

    private int dataId;

    private String dataType;

    private String content;

    private String opinion;

    /**
     * snapId and snapType are what CommentData keeps as res1 and res2 for the user's own comments,
     * where they are stored as text.
     */
    private int snapId;

    private String snapType;

    /**
     * replyCid, replyUid and replyAuthor have the same types as CommentData's id, kylUid and
     * author, so a reply can be filled from the CommentData being answered; if left unset they
     * stay 0, 0 and null.
     */
    private int replyCid;

    private long replyUid;

    private String replyAuthor;

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getKylDsn() {
        return kylDsn;
    }

    public void setKylDsn(String kylDsn) {
        this.kylDsn = kylDsn;
    }

    public long getKylUid() {
        return kylUid;
    }

    public void setKylUid(long kylUid) {
        this.kylUid = kylUid;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public int getSnapId() {
        return snapId;
    }

    public void setSnapId(int snapId) {
        this.snapId = snapId;
    }

    public String getSnapType() {
        return snapType;
    }

    public void setSnapType(String snapType) {
        this.snapType = snapType;
    }

    public int getReplyCid() {
        return replyCid;
    }

    public void setReplyCid(int replyCid) {
        this.replyCid = replyCid;
    }

    public long getReplyUid() {
        return replyUid;
    }

    public void setReplyUid(long replyUid) {
        this.replyUid = replyUid;
    }

    public String getReplyAuthor() {
        return replyAuthor;
    }

    public void setReplyAuthor(String replyAuthor) {
        this.replyAuthor = replyAuthor;
    }
}
