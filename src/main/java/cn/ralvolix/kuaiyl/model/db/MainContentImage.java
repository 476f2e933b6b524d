/*
 * Tracks one offline image of a feed snap in db_main_content_image, holding two location strings
 * and a completion flag.
 */
package cn.ralvolix.kuaiyl.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * An image of a feed snap saved for offline reading.
 */
@Table(name = "db_main_content_image")
public class MainContentImage {

    /**
     * The caller sets this id and it is never generated; as the primary key it allows one row per
     * id.
     */
    @Column(column = "_id")
    @NoAutoIncrement
    private int id;

    private String localUrl;

    private String path;

    /**
     * Starts false, so a row saved before the flag is set reads as unfinished.
     */
    private boolean isfinish;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isIsfinish() {
        return isfinish;
    }

    public void setIsfinish(boolean isfinish) {
        this.isfinish = isfinish;
    }
}
