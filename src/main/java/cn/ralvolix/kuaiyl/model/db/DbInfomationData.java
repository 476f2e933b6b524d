/*
 * Stores one notification as a row of db_infomation, with its read state kept locally beside the
 * fields received.
 */
package cn.ralvolix.kuaiyl.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One notification, keyed by its newsId.
 */
@Table(name = "db_infomation")
public class DbInfomationData {

    /**
     * The caller supplies this key rather than the database generating it, so saving the same
     * newsId twice targets the same key.
     */
    @Column(column = "_id")
    @NoAutoIncrement
    private String newsId;

    private String newsSn;

    private String title;

    private String createTime;

    /**
     * A new instance starts false, so a stored notification counts as unread until
     * setHasRead(true) is saved.
     */
    private boolean hasRead;

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getNewsSn() {
        return newsSn;
    }

    public void setNewsSn(String newsSn) {
        this.newsSn = newsSn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }
}
