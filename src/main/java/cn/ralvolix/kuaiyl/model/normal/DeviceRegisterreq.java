/*
 * Carries the fields for creating an account by email: kylDsn, email, password and nickname.
 * Unlike the other Device*Req types, it has no kylUid field.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceRegisterreq {

    private String kylDsn;

    private String email;

    private String password;

    private String nickname;

    public String getKylDsn() {
        return kylDsn;
    }

    public void setKylDsn(String kylDsn) {
        this.kylDsn = kylDsn;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
