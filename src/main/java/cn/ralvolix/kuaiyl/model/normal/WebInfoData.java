/*
 * Holds one profile as an id, a display name, an image url, a location, a description, a verified
 * flag, a gender and three counts.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class WebInfoData {

    /**
     * A boxed Long, so it is null when absent, and unboxing it into a long then throws
     * NullPointerException.
     */
    private Long openid;

    private String screenName;

    private String profileImageUrl;

    private String location;

    private String description;

    /**
     * Boxed like openid, so getVerified can return null and should be tested before it is used as
     * a boolean.
     */
    private Boolean verified;

    /**
     * An int whose values are not defined here; it is 0 when unset.
     */
    private int gender;

    /**
     * favouritesCount, friendsCount and followersCount are primitive longs, so a missing count
     * reads as 0 rather than null.
     */
    private long favouritesCount;

    private long friendsCount;

    private long followersCount;

    public Long getOpenid() {
        return openid;
    }

    public void setOpenid(Long openid) {
        this.openid = openid;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getFavouritesCount() {
        return favouritesCount;
    }

    public void setFavouritesCount(long favouritesCount) {
        this.favouritesCount = favouritesCount;
    }

    public long getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(long friendsCount) {
        this.friendsCount = friendsCount;
    }

    public long getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(long followersCount) {
        this.followersCount = followersCount;
    }
}
