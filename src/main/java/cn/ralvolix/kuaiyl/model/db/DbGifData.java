/*
 * Stores one downloaded GIF as a row of db_gif, linking its source url to the local path.
 */
package cn.ralvolix.kuaiyl.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A downloaded GIF, keyed by its local path.
 */
@Table(name = "db_gif")
public class DbGifData {

    @Column(column = "_id")
    @NoAutoIncrement
    private String id;

    private String path;

    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
