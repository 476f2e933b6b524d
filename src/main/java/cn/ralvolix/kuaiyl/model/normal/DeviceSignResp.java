/*
 * Holds a single kylDsn String, null until set.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceSignResp {
    private String kylDsn;

    public String getKylDsn() {
        return kylDsn;
    }

    public void setKylDsn(String kylDsn) {
        this.kylDsn = kylDsn;
    }
}
