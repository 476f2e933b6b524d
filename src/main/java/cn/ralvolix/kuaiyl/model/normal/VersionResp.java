/*
 * Describes an available app version: its version string, where to get the upgrade, a description
 * and a creation time. version and createTime are Strings, so any newer-than comparison must be
 * done by the caller.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class VersionResp {

    private String version;

    private String upgradeUrl;

    private String description;

    private String createTime;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    public void setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
