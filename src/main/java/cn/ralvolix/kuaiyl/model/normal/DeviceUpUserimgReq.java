/*
 * Carries kylDsn and kylUid with the avatarData and avatarSuffix strings, each behind a
 * getter/setter.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceUpUserimgReq {
    private String kylDsn;
    private long kylUid;
    /**
     * The image data is held as one String, with its suffix kept apart; nothing here checks that
     * they match or encodes the data.
     */
    private String avatarData;
    private String avatarSuffix;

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

    public String getAvatarData() {
        return avatarData;
    }

    public void setAvatarData(String avatarData) {
        this.avatarData = avatarData;
    }

    public String getAvatarSuffix() {
        return avatarSuffix;
    }

    public void setAvatarSuffix(String avatarSuffix) {
        this.avatarSuffix = avatarSuffix;
    }
}
