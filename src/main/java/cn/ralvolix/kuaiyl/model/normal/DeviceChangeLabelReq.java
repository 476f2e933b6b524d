/*
 * Holds the kylDsn, kylUid, a keyword list and a label, each with a getter/setter.
 */
package cn.ralvolix.kuaiyl.model.normal;

import java.util.List;

public class DeviceChangeLabelReq {
    /**
     * 修改用户关注标签请求体
     */
    private String kylDsn;
    /**
     * setKeywords stores the caller's list itself, not a copy, so later changes to that list show
     * up here; unset, it is null.
     */
    private List<String> keywords;
    private long kylUid;
    private String label;

    public String getKylDsn() {
        return kylDsn;
    }

    public void setKylDsn(String kylDsn) {
        this.kylDsn = kylDsn;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public long getKylUid() {
        return kylUid;
    }

    public void setKylUid(long kylUid) {
        this.kylUid = kylUid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
