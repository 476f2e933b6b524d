/*
 * Models one comment both as shown in lists and as cached locally in the db_comment table. Besides
 * the text, it carries the writer (author, avatarUrl, kylUid, kylDsn) and the target item (dataId,
 * dataType, dataTitle, dataCoverPicUrl). Each entry therefore holds the title and cover of its
 * target alongside the comment.
 */
package cn.ralvolix.kuaiyl.model.normal;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * One comment; res1 and res2 hold the snap id and type for the user's own comments.
 */
@Table(name = "db_comment")
public class CommentData implements Serializable {

    /**
     * Fixed so that the stream identity stays the same when fields change, since the class is
     * Serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The caller supplies the comment's id; its int type matches DeviceSendCommentReq.replyCid.
     */
    @Column(column = "_id")
    @NoAutoIncrement
    private int id;

    private String content;

    private String author;

    private String avatarUrl;

    private int likes;

    /**
     * A free-form String of the same type as the opinion sent in DeviceSendCommentReq and
     * DeviceZangReq; no values are enforced here.
     */
    private String opinion;

    /**
     * dataId and dataType use the same types as the pair in DeviceGetCommentReq, so a comment's
     * target can be copied straight into a new query.
     */
    private int dataId;

    private String dataType;

    private String dataTitle;

    private String dataCoverPicUrl;

    private long kylUid;

    private String kylDsn;

    /**
     * Plain text, so any ordering on it is by string, not by time.
     */
    private String createTime;

    /**
     * res1 and res2 are Strings, so the snap id kept here is text, unlike the int snapId of
     * DeviceSendCommentReq, and must be converted both ways.
     */
    private String res1;

    private String res2;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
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

    public String getDataTitle() {
        return dataTitle;
    }

    public void setDataTitle(String dataTitle) {
        this.dataTitle = dataTitle;
    }

    public String getDataCoverPicUrl() {
        return dataCoverPicUrl;
    }

    public void setDataCoverPicUrl(String dataCoverPicUrl) {
        this.dataCoverPicUrl = dataCoverPicUrl;
    }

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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRes1() {
        return res1;
    }

    public void setRes1(String res1) {
        this.res1 = res1;
    }

    public String getRes2() {
        return res2;
    }

    public void setRes2(String res2) {
        this.res2 = res2;
    }
}
