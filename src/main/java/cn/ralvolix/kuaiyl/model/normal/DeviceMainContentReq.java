/*
 * Carries only a kylDsn and a kylUid with their getter/setter pairs; an unset uid reads as 0.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceMainContentReq {
    private String kylDsn;
    private long kylUid;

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
