/*
 * Row of db_content_image describing an image of a content: its remote address, media type and
 * pixel size, and the local path with a flag for whether the copy has been saved.
 */
package cn.ralvolix.kuaiyl.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * First image of an info: where it is served, its size, and where the offline copy is saved.
 */
@Table(name = "db_content_image")
public class ContentImage {

    @Column(column = "_id")
    @NoAutoIncrement
    private int id;

    /**
     * Holds the id of the content this image belongs to.
     */
    private long contentid;

    /**
     * Records whether the local copy at path has been saved.
     */
    private boolean isfinish;

    private String path;

    private String ossUrl;

    private String contentType;

    /**
     * width and height hold whatever was stored and read 0 if they were never set.
     */
    private int width;

    private int height;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getContentid() {
        return contentid;
    }

    public void setContentid(long contentid) {
        this.contentid = contentid;
    }

    public boolean isIsfinish() {
        return isfinish;
    }

    public void setIsfinish(boolean isfinish) {
        this.isfinish = isfinish;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getOssUrl() {
        return ossUrl;
    }

    public void setOssUrl(String ossUrl) {
        this.ossUrl = ossUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
