/*
 * Holds kylUid, kylDsn, caller and a lastUpdateTime string, each with a getter/setter.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceFocusReq {
    private long kylUid;
    private String kylDsn;
    private String caller;
    /**
     * It is kept as a String, so any format is passed on unchecked; unset, it is null, while an
     * unset kylUid is 0.
     */
    private String lastUpdateTime;

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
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

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }
}
