/*
 * Serializable holder for one entry of the home page "loops" array. ArticleHomeRequest fills every
 * field from the JSON key of the same name. Unlike Article, it has titlePicture but no
 * thumbPicture, and it has no store or pride flags.
 */
package com.zenvator.humanities.model;

import java.io.Serializable;

public class ArticleBanner implements Serializable {

    /**
     * Changing this value makes previously serialized banners fail to load.
     */
    private static final long serialVersionUID = -136028205608532293L;
    private String id;
    private String articleId;
    /**
     * Filled from the "articleSort" int, and 0 when never set.
     */
    private int articleSort;
    private String title;
    private int readCount;
    private String titlePicture;
    /**
     * The raw long taken from "createTime"; the getters and setters do no conversion.
     */
    private long createTime;
    private int articleType;

    public String getId() {
        return id;
    }

    public String getArticleId() {
        return articleId;
    }

    public int getArticleSort() {
        return articleSort;
    }

    public String getTitle() {
        return title;
    }

    public int getReadCount() {
        return readCount;
    }

    public String getTitlePicture() {
        return titlePicture;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getArticleType() {
        return articleType;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setTitlePicture(String titlePicture) {
        this.titlePicture = titlePicture;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setArticleType(int articleType) {
        this.articleType = articleType;
    }
}
