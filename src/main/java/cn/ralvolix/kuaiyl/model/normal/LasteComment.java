/*
 * Holds one fresh comment: id, content, likes, opinion, author and avatar url. These match
 * CommentData's fields by type, so one can be built from the other by copying.
 */
package cn.ralvolix.kuaiyl.model.normal;

/**
 * A new comment handed to the topic page's createLatestComment.
 */
public class LasteComment {

    private int id;

    private String content;

    private int likes;

    private String opinion;

    private String author;

    /**
     * Spelled avatarurl here but avatarUrl in CommentData, so copying by field name misses it.
     */
    private String avatarurl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public void setAvatarurl(String avatarurl) {
        this.avatarurl = avatarurl;
    }
}
