/*
 * Holds a single long kylUid, which is 0 until set.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceLoginResp {
    private long kylUid;

    public long getKylUid() {
        return kylUid;
    }

    public void setKylUid(long kylUid) {
        this.kylUid = kylUid;
    }
}
