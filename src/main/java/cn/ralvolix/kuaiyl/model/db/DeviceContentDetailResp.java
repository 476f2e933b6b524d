/*
 * Caches one card of an episode in db_content_detail, holding its text, source, counters and two
 * local flags. The counters and text are stored as received. contentImages stays one string
 * column, so reading its images takes a separate JSON parse.
 */
package cn.ralvolix.kuaiyl.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One info (card) of an episode snap; contentImages is a JSON array of ContentImage.
 */
@Table(name = "db_content_detail")
public class DeviceContentDetailResp {

    @Column(column = "_id")
    @NoAutoIncrement
    private int id;

    private String title;

    private String summary;

    private String content;

    /**
     * One text column holds the whole array, so changing a single image means rewriting the
     * string.
     */
    private String contentImages;

    /**
     * This holds a name, not an id, and nothing here ties it to a DbTableData row.
     */
    private String keywordName;

    private String source;

    /**
     * likes, dislikes, comments and hotValue are stored snapshots; nothing in this class updates
     * them, so they change only when a caller sets and saves them.
     */
    private int likes;

    private int dislikes;

    private int comments;

    private int hotValue;

    /**
     * isoff and finish start false on a new instance, and their bean getters are named isIsoff and
     * isFinish after the field names.
     */
    private boolean isoff;

    private boolean finish;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentImages() {
        return contentImages;
    }

    public void setContentImages(String contentImages) {
        this.contentImages = contentImages;
    }

    public String getKeywordName() {
        return keywordName;
    }

    public void setKeywordName(String keywordName) {
        this.keywordName = keywordName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getDislikes() {
        return dislikes;
    }

    public void setDislikes(int dislikes) {
        this.dislikes = dislikes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getHotValue() {
        return hotValue;
    }

    public void setHotValue(int hotValue) {
        this.hotValue = hotValue;
    }

    public boolean isIsoff() {
        return isoff;
    }

    public void setIsoff(boolean isoff) {
        this.isoff = isoff;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
