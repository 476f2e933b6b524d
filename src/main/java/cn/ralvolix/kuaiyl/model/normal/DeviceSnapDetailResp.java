/*
 * Stores one snapshot's detail in table db_snap_detail, keyed by snapid, with its content and its
 * latest and hottest comments kept as raw Strings.
 */
package cn.ralvolix.kuaiyl.model.normal;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "db_snap_detail")
public class DeviceSnapDetailResp {
    @Column(column = "_id")
    @Id
    @NoAutoIncrement
    private long snapid;
    /**
     * The four String fields are stored as columns as they are; nothing here parses their
     * contents.
     */
    private String latestComments;
    private String contentSnap;
    private String hottestComments;
    private String contentInfos;

    public long getSnapid() {
        return snapid;
    }

    public void setSnapid(long snapid) {
        this.snapid = snapid;
    }

    public String getLatestComments() {
        return latestComments;
    }

    public void setLatestComments(String latestComments) {
        this.latestComments = latestComments;
    }

    public String getContentSnap() {
        return contentSnap;
    }

    public void setContentSnap(String contentSnap) {
        this.contentSnap = contentSnap;
    }

    public String getHottestComments() {
        return hottestComments;
    }

    public void setHottestComments(String hottestComments) {
        this.hottestComments = hottestComments;
    }

    public String getContentInfos() {
        return contentInfos;
    }

    public void setContentInfos(String contentInfos) {
        this.contentInfos = contentInfos;
    }
}
