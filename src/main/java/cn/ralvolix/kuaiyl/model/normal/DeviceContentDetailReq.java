/*
 * Identifies one snapshot by snapId for a given kylDsn, kylUid and caller, each with a
 * getter/setter.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceContentDetailReq {
    private String kylDsn;
    private long kylUid;
    private String caller;
    /**
     * This is a long, matching DeviceSnapDetailResp.snapid, while DeviceDisLikeReq holds its
     * snapId as an int.
     */
    private long snapId;

    public String getKylDsn() {
        return kylDsn;
    }

    public void setKylDsn(String kylDsn) {
        this.kylDsn = kylDsn;
    }

    public long getKylUid() {
        return kylUid;
    }

    public void setKylUid(long kylUid) {
        this.kylUid = kylUid;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public long getSnapId() {
        return snapId;
    }

    public void setSnapId(long snapId) {
        this.snapId = snapId;
    }
}
