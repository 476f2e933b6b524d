/*
 * Gathers kylUid, kylDsn, the last known snap id and update time, a caller tag and three client
 * description strings, each with a getter/setter.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceLastSnapReq {
    /**
     * 最新截屏请求实体
     */
    private long kylUid;
    private String kylDsn;
    /**
     * This is a long that defaults to 0 when never set, so a request built without it carries 0.
     */
    private long lastSnapId;
    /**
     * It is a String, passed on as given with no parsing or format check.
     */
    private String lastUpdateTime;
    private String caller;
    /**
     * clientChannel, clientType and clientVersion are independent Strings; each stays null until
     * its setter is called.
     */
    private String clientChannel;
    private String clientType;
    private String clientVersion;

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getClientChannel() {
        return clientChannel;
    }

    public void setClientChannel(String clientChannel) {
        this.clientChannel = clientChannel;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getLastSnapId() {
        return lastSnapId;
    }

    public void setLastSnapId(long lastSnapId) {
        this.lastSnapId = lastSnapId;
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
