/*
 * Carries the few fields a content screen needs for one snap: id, title, cover image url, summary
 * and an off flag. It is not a table class, so nothing here is stored locally.
 */
package cn.ralvolix.kuaiyl.model.normal;

/**
 * The snap that a content screen shows.
 */
public class ContentDate {

    private int id;

    private String title;

    private String coverPicUrl;

    private String summary;

    /**
     * Has the same name and type as DeviceContentDetailResp.isoff, starts false, and its getter is
     * named isIsoff.
     */
    private boolean isoff;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverPicUrl() {
        return coverPicUrl;
    }

    public void setCoverPicUrl(String coverPicUrl) {
        this.coverPicUrl = coverPicUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isIsoff() {
        return isoff;
    }

    public void setIsoff(boolean isoff) {
        this.isoff = isoff;
    }
}
