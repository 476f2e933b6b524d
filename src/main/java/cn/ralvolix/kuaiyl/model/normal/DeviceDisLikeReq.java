/*
 * Carries a caller, a label and an int snapId together with kylDsn and kylUid, each behind a
 * getter/setter.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceDisLikeReq {
    private String caller;
    private String label;
    /**
     * This is an int, whereas DeviceContentDetailReq and DeviceSnapDetailResp use long snap ids,
     * so a value above Integer.MAX_VALUE cannot be carried in this field.
     */
    private int snapId;
    private String kylDsn;
    private long kylUid;

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSnapId() {
        return snapId;
    }

    public void setSnapId(int snapId) {
        this.snapId = snapId;
    }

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
}
