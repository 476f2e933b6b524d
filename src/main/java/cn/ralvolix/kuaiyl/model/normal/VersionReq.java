/*
 * Holds kylDsn, kylUid, client, channel and caller, each with a getter/setter.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class VersionReq {
    private String kylDsn;
    private long kylUid;
    /**
     * client and channel are free Strings that default to null, while kylUid is a long that
     * defaults to 0; nothing validates any of them.
     */
    private String client;
    private String channel;
    private String caller;

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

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

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public long getKylUid() {
        return kylUid;
    }

    public void setKylUid(long kylUid) {
        this.kylUid = kylUid;
    }
}
