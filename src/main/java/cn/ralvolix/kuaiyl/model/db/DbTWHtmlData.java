/*
 * Tracks in db_tw_html where the offline copy of an article page lives, its source url and a
 * completion flag.
 */
package cn.ralvolix.kuaiyl.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The offline copy of an article page, keyed by the snap id.
 */
@Table(name = "db_tw_html")
public class DbTWHtmlData {

    /**
     * The caller sets this to the snap id, and as the primary key it allows one row per snap.
     */
    @Column(column = "_id")
    @NoAutoIncrement
    private int spid;

    private String path;

    /**
     * Defaults to false, so a newly created row reads as unfinished until the flag is set and
     * saved again; the getter is isIsfinish because the bean prefix is added to the field name.
     */
    private boolean isfinish;

    private String url;

    public int getSpid() {
        return spid;
    }

    public void setSpid(int spid) {
        this.spid = spid;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
