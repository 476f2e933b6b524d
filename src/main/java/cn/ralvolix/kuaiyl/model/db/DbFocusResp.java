/*
 * Describes one focus-list entry as a row of the local xUtils table db_focus. Because it is
 * Serializable, the whole entry can also be passed around as one value. xUtils maps each field to
 * a column of the same name, and only id is renamed, to _id.
 */
package cn.ralvolix.kuaiyl.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * One entry of the focus list (carousel); dataType 0 opens openUrl, 1 a topic, 3 an episode, other an article.
 */
@Table(name = "db_focus")
public class DbFocusResp implements Serializable {

    /**
     * Fixed so that the serialized form keeps one identity when fields are added or removed.
     */
    private static final long serialVersionUID = 1L;

    @Column(column = "_id")
    private int id;

    private int dataType;

    private String dataParam;

    private String openUrl;

    private String coverPicUrl;

    private String title;

    private String summary;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getDataParam() {
        return dataParam;
    }

    public void setDataParam(String dataParam) {
        this.dataParam = dataParam;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getCoverPicUrl() {
        return coverPicUrl;
    }

    public void setCoverPicUrl(String coverPicUrl) {
        this.coverPicUrl = coverPicUrl;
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
}
