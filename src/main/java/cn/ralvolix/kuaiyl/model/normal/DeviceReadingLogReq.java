/*
 * Holds kylDsn, kylUid and caller, together with a list of DbRedingLogData entries and a separate
 * total count.
 */
package cn.ralvolix.kuaiyl.model.normal;

import cn.ralvolix.kuaiyl.model.db.DbRedingLogData;

import java.util.List;

public class DeviceReadingLogReq {
    private String kylDsn;
    private long kylUid;
    private String caller;
    /**
     * total is set on its own and is not derived from readingLogs, so the caller must keep it
     * equal to the list size if the two are to agree. An empty or unset list leaves total as
     * given.
     */
    private int total;
    private List<DbRedingLogData> readingLogs;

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

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<DbRedingLogData> getReadingLogs() {
        return readingLogs;
    }

    public void setReadingLogs(List<DbRedingLogData> readingLogs) {
        this.readingLogs = readingLogs;
    }
}
