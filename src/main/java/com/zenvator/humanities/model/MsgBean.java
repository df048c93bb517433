/*
 * Serializable bean for one message plus its subject's id, name and picture. Every field has a
 * getter and a setter, and nothing is validated, so any field may be null until it is set.
 */
package com.zenvator.humanities.model;

import java.io.Serializable;

/**
 * One message (activity) with the subject it belongs to. The url is filled only by ActivityLoader.
 */
public class MsgBean implements Serializable {

    /**
     * Keep this value unchanged so serialized copies of this class still deserialize.
     */
    private static final long serialVersionUID = -4412503964907383417L;
    private String subjectId;
    private String subjectName;
    private String subjectPicture;
    private String id;
    private String title;
    private String url;
    /**
     * Creation time is a long, unlike the string-typed fields, and stays 0 when never set.
     */
    private long createTime;

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getSubjectPicture() {
        return subjectPicture;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setSubjectPicture(String subjectPicture) {
        this.subjectPicture = subjectPicture;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
