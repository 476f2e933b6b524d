/*
 * Records in db_main_read that a snap was opened, keeping kylUid and createTime beside the snap
 * id.
 */
package cn.ralvolix.kuaiyl.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A snap that has been opened, keyed by the snap id.
 */
@Table(name = "db_main_read")
public class DbMainRead {

    /**
     * The key is the snap id itself, set by the caller, so each snap id maps to at most one row.
     */
    @Column(column = "_id")
    @NoAutoIncrement
    private int dateid;

    private long kylUid;

    /**
     * Kept as a String, so no date parsing or time zone handling happens at this layer.
     */
    private String createTime;

    public int getDateid() {
        return dateid;
    }

    public void setDateid(int dateid) {
        this.dateid = dateid;
    }

    public long getKylUid() {
        return kylUid;
    }

    public void setKylUid(long kylUid) {
        this.kylUid = kylUid;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
