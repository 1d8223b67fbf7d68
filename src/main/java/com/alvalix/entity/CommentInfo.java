/*
 * A holder for one comment record. It has a fractional star rating, text, type, reply and check
 * states, and a speed in minutes. It is not Serializable.
 */
package com.alvalix.entity;

public class CommentInfo {
    private String commentId;
    /**
     * A double, so half-star ratings such as 4.5 are kept exactly. It reads 0.0 until set.
     */
    private double starNum;
    private String nickname;
    private String createTime;
    private String commentsContent;
    private String commentType;
    /**
     * hasImage, checkState and replyState are Strings, not booleans, so callers compare their text
     * and must allow null.
     */
    private String hasImage;
    private String checkState;
    private String answers;
    private String replyState;
    /**
     * A primitive int, so it reads 0 when never set. A value of 0 cannot be told apart from a
     * missing one.
     */
    private int speedMinute;

    public int getSpeedMinute() {
        return speedMinute;
    }

    public void setSpeedMinute(int speedMinute) {
        this.speedMinute = speedMinute;
    }

    public String getCommentsContent() {
        return commentsContent;
    }

    public void setCommentsContent(String commentsContent) {
        this.commentsContent = commentsContent;
    }

    public String getCommentType() {
        return commentType;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public String getHasImage() {
        return hasImage;
    }

    public void setHasImage(String hasImage) {
        this.hasImage = hasImage;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    /**
     * Returns the raw double. Any rounding for display is left to the caller.
     */
    public double getStarNum() {
        return starNum;
    }

    public void setStarNum(double starNum) {
        this.starNum = starNum;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCheckState() {
        return checkState;
    }

    public void setCheckState(String checkState) {
        this.checkState = checkState;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public String getReplyState() {
        return replyState;
    }

    public void setReplyState(String replyState) {
        this.replyState = replyState;
    }
}
