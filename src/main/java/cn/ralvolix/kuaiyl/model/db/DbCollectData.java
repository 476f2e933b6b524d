/*
 * Row of db_collect for one collected item: its owner, the target's id and type, and the title and
 * cover URL that MyCollectAdapter shows. It is Serializable so a row can travel in a Bundle or an
 * Intent.
 */
package cn.ralvolix.kuaiyl.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * One of the user's collects, keyed by the collect id the server gave.
 */
@Table(name = "db_collect")
public class DbCollectData implements Serializable {

    /**
     * Java serialization checks this value, so keeping it fixed lets serialized rows read back
     * after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The id is the server's collect id and is not generated, so saving the same collect again
     * updates its row.
     */
    @Column(column = "_id")
    @NoAutoIncrement
    private int id;

    /**
     * The user who owns this collect.
     */
    private long kylUid;

    private int dataId;

    private String dataType;

    private String dataTitle;

    /**
     * null means there is no cover, and MyCollectAdapter then hides the image.
     */
    private String dataCoverPicUrl;

    private String createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
