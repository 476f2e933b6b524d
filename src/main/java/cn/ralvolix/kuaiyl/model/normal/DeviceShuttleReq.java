/*
 * Carries the requester fields caller, kylDsn and kylUid together with a filter size and three
 * client descriptors. All three client fields are Strings, so no version or channel is parsed or
 * compared at this layer.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceShuttleReq {

    private String caller;

    private String kylDsn;

    private long kylUid;

    /**
     * An int count that defaults to 0, and nothing here bounds it.
     */
    private int filterSize;

    /**
     * clientType, clientVersion and clientChannel describe the sending app and are passed through
     * as text.
     */
    private String clientType;

    private String clientVersion;

    private String clientChannel;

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

    public int getFilterSize() {
        return filterSize;
    }

    public void setFilterSize(int filterSize) {
        this.filterSize = filterSize;
    }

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
}
