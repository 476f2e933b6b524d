/*
 * Holds the profile fields of one user: kylUid, nickname, avatar url and a style label. kylUid is
 * a long, the same type as the kylUid that every Device*Req carries.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class UserInfoData {

    private long kylUid;

    private String nickname;

    private String avatarUrl;

    /**
     * A plain String, and nothing here limits it to the styles of Lable.
     */
    private String label;

    public long getKylUid() {
        return kylUid;
    }

    public void setKylUid(long kylUid) {
        this.kylUid = kylUid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
