/*
 * Sends one opinion on an item. The item is named by dataId and dataType, the same pair the
 * comment requests use. The requester is given by caller, kylDsn and kylUid, as in the other
 * Device*Req types.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceZangReq {

    private String caller;

    private String kylDsn;

    private long kylUid;

    private int dataId;

    private String dataType;

    /**
     * Nothing here restricts the value, so whatever string is set is sent.
     */
    private String opinion;

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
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

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }
}
