/*
 * Pairs an email with a password, the same two fields DeviceRegisterreq carries but without
 * nickname or kylDsn.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class EmailInfoData {

    private String email;

    private String password;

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
}
