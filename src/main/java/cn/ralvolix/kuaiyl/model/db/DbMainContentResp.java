/*
 * Holds one content record stored in table db_main_content1, and the class is also
 * Java-Serializable. Each property is a private field with a getter/setter pair and no other
 * logic. Fields not marked with xUtils @Transient are stored as columns. The row key is id in
 * column _id; it is never generated, so callers set it themselves. Besides the text and count
 * fields, each row carries offline, finish, shuttle and reading flags.
 */
package cn.ralvolix.kuaiyl.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * The table's columns follow the stored fields below, so renaming or retyping such a field changes
 * the schema.
 */
@Table(name = "db_main_content1")
public class DbMainContentResp implements Serializable {

    /**
     * 一张截屏它的属性
     */
    private static final long serialVersionUID = 1L;
    @Transient
    private boolean isgrades;
    @Transient
    private boolean isshares;
    /**
     * From here on, fields are stored columns; these flags default to false and avgHotValue to 0
     * until set.
     */
    private boolean isshuttle;
    private int avgHotValue;
    private boolean isOffline;
    private boolean isOfffinish;
    private boolean isreading;

    /**
     * The getter name repeats the is prefix because the field itself is named isshuttle.
     */
    public boolean isIsshuttle() {
        return isshuttle;
    }

    public void setIsshuttle(boolean isshuttle) {
        this.isshuttle = isshuttle;
    }

    public int getAvgHotValue() {
        return avgHotValue;
    }

    public void setAvgHotValue(int avgHotValue) {
        this.avgHotValue = avgHotValue;
    }

    public boolean isIsshares() {
        return isshares;
    }

    public void setIsshares(boolean isshares) {
        this.isshares = isshares;
    }

    public boolean isIsgrades() {
        return isgrades;
    }

    public void setIsgrades(boolean isgrades) {
        this.isgrades = isgrades;
    }

    @Column(column = "_id")
    @NoAutoIncrement
    private int id;
    /**
     * This is an int, whereas Category keys are Strings, so matching the two needs a conversion.
     */
    private int categoryId;
    private String source;
    private String keywordName;
    private String title;
    private String summary;
    private String coverPicUrl;
    private int mainId;
    private String refIds;
    private int hotValue;
    /**
     * The counts are ints that start at 0, but views is held as a String.
     */
    private int shares;
    private int collects;
    private String contentType;
    private String views;
    /**
     * Times are kept as plain Strings; nothing here parses, checks or orders them.
     */
    private String createTime;
    private String modifyTime;

    /**
     * The field isOffline gets the accessors isOffline/setOffline, without the repeated is used by
     * the flags above.
     */
    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }

    public boolean isOfffinish() {
        return isOfffinish;
    }

    public void setOfffinish(boolean isOfffinish) {
        this.isOfffinish = isOfffinish;
    }

    public boolean isIsreading() {
        return isreading;
    }

    public void setIsreading(boolean isreading) {
        this.isreading = isreading;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getKeywordName() {
        return keywordName;
    }

    public void setKeywordName(String keywordName) {
        this.keywordName = keywordName;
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

    public String getCoverPicUrl() {
        return coverPicUrl;
    }

    public void setCoverPicUrl(String coverPicUrl) {
        this.coverPicUrl = coverPicUrl;
    }

    public int getMainId() {
        return mainId;
    }

    public void setMainId(int mainId) {
        this.mainId = mainId;
    }

    public String getRefIds() {
        return refIds;
    }

    public void setRefIds(String refIds) {
        this.refIds = refIds;
    }

    public int getHotValue() {
        return hotValue;
    }

    public void setHotValue(int hotValue) {
        this.hotValue = hotValue;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public int getCollects() {
        return collects;
    }

    public void setCollects(int collects) {
        this.collects = collects;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }
}
