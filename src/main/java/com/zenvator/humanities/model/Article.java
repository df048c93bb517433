/*
 * Serializable holder for an article as read by the request classes; it only stores values and
 * does no checks. Each request fills a different subset of fields. The detail request sets
 * articleId, the pride count, the store and pride flags, the type and the url. The home list sets
 * both id and articleId, and the store list adds storeId, articleSort and authorId. A field left
 * unset reads as null, 0 or false, so code using an Article must know which request built it.
 */
package com.zenvator.humanities.model;

import java.io.Serializable;

public class Article implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances keep loading after field changes that
     * Java serialization treats as compatible. Changing the value makes earlier serialized forms
     * unreadable.
     */
    private static final long serialVersionUID = 3256360883189640493L;
    /**
     * Only the home list request fills id; the other requests put the server's "id" into
     * articleId.
     */
    private String id;
    private String articleId;
    private int articleSort;
    private String storeId;
    private String title;
    private int readCount;
    private int prideCount;
    private String thumbPicture;
    private String titlePicture;
    /**
     * Stored as the raw long from the JSON "createTime"; no unit conversion is applied here.
     */
    private long createTime;
    private String url;
    private String author;
    /**
     * True only when the server sent isStore as 2. Of the requests shown, only the detail request
     * sets it.
     */
    private boolean isStore;
    /**
     * True only when the server sent isPride as 2.
     */
    private boolean isPride;
    private int articleType;
    private String authorId;
    private String videoUrl;

    public String getId() {
        return id;
    }

    public String getArticleId() {
        return articleId;
    }

    public int getArticleSort() {
        return articleSort;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getTitle() {
        return title;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getPrideCount() {
        return prideCount;
    }

    public String getThumbPicture() {
        return thumbPicture;
    }

    public String getTitlePicture() {
        return titlePicture;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getUrl() {
        return url;
    }

    public String getAuthor() {
        return author;
    }

    public boolean isStore() {
        return isStore;
    }

    public boolean isPride() {
        return isPride;
    }

    public int getArticleType() {
        return articleType;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setArticleSort(int articleSort) {
        this.articleSort = articleSort;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setPrideCount(int prideCount) {
        this.prideCount = prideCount;
    }

    public void setThumbPicture(String thumbPicture) {
        this.thumbPicture = thumbPicture;
    }

    public void setTitlePicture(String titlePicture) {
        this.titlePicture = titlePicture;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setStore(boolean store) {
        isStore = store;
    }

    public void setPride(boolean pride) {
        isPride = pride;
    }

    public void setArticleType(int articleType) {
        this.articleType = articleType;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
