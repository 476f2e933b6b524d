/*
 * Holds kylUid, kylDsn and the collect ids to act on, each with a getter/setter.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceDelCollectReq {
    /**
     * collectId 单个收藏id
     * collectIds 多个收藏id
     */
    private long kylUid;
    /**
     * This is a boxed Integer, so an unset collectId is null rather than 0, unlike commentId in
     * DeviceDelCommentReq. Unboxing it into an int while it is null throws NullPointerException.
     */
    private Integer collectId;
    private String kylDsn;
    private String collectIds;

    public long getKylUid() {
        return kylUid;
    }

    public void setKylUid(long kylUid) {
        this.kylUid = kylUid;
    }

    public Integer getCollectId() {
        return collectId;
    }

    public void setCollectId(Integer collectId) {
        this.collectId = collectId;
    }

    public String getKylDsn() {
        return kylDsn;
    }

    public void setKylDsn(String kylDsn) {
        this.kylDsn = kylDsn;
    }

    public String getCollectIds() {
        return collectIds;
    }

    public void setCollectIds(String collectIds) {
        this.collectIds = collectIds;
    }
}
