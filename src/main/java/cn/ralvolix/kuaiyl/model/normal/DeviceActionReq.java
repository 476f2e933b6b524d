/*
 * A plain request holder that pairs a kylDsn and kylUid with a caller tag and the item named by
 * dataId and dataType, each with a getter/setter.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceActionReq {
    private String kylDsn;
    /**
     * Primitive fields default to 0 when never set, so an unset kylUid or dataId cannot be told
     * apart from a real 0.
     */
    private long kylUid;
    private String caller;
    private int dataId;
    private String dataType;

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
}
