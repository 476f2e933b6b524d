/*
 * Bundles a loginMode string, three info objects (qqInfo, weiboInfo, emailInfo) and a kylDsn, each
 * behind a getter/setter.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceLoginReqData {
    /**
     * Nothing here ties loginMode to which info object is set; any combination of the three,
     * including none, is accepted.
     */
    private String loginMode;
    private QqInfoData qqInfo;
    private WebInfoData weiboInfo;
    private EmailInfoData emailInfo;
    private String kylDsn;

    public String getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    public QqInfoData getQqInfo() {
        return qqInfo;
    }

    public void setQqInfo(QqInfoData qqInfo) {
        this.qqInfo = qqInfo;
    }

    public WebInfoData getWeiboInfo() {
        return weiboInfo;
    }

    public void setWeiboInfo(WebInfoData weiboInfo) {
        this.weiboInfo = weiboInfo;
    }

    public EmailInfoData getEmailInfo() {
        return emailInfo;
    }

    public void setEmailInfo(EmailInfoData emailInfo) {
        this.emailInfo = emailInfo;
    }

    public String getKylDsn() {
        return kylDsn;
    }

    public void setKylDsn(String kylDsn) {
        this.kylDsn = kylDsn;
    }
}
