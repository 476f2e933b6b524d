/*
 * Describes a paged request for the comments on one item. It pairs the target (dataId, dataType,
 * dataField) with the requester fields caller, kylDsn and kylUid, which recur across the
 * Device*Req types.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceGetCommentReq {

    private String caller;

    private String kylDsn;

    private long kylUid;

    private int dataId;

    /**
     * dataId and dataType are the same pair, with the same types, as in DeviceSendCommentReq and
     * DeviceZangReq.
     */
    private String dataType;

    private String dataField;

    /**
     * pageSize and pageNumber have no defaults of their own, so an unset request sends both as 0.
     */
    private int pageSize;

    private int pageNumber;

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

    public String getDataField() {
        return dataField;
    }

    public void setDataField(String dataField) {
        this.dataField = dataField;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
