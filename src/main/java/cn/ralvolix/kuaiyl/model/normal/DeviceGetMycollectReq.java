/*
 * Asks for one page of a user's collected items, identified only by kylDsn and kylUid. Unlike most
 * Device*Req types it has no caller field. Paging fields that are not set stay 0.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceGetMycollectReq {

    private String kylDsn;

    private long kylUid;

    private int pageNumber;

    private int pageSize;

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

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
