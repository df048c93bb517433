/*
 * Serializable holder for a course file, with text, media, count and flag fields plus a list of
 * further CourseFile objects, so instances can nest into a tree. Getters return the stored
 * references as they are, and no setter validates or copies its argument.
 */
package com.zenvator.humanities.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseFile implements Serializable {

    /**
     * A fixed value, so serialized instances stay readable while the class changes compatibly.
     * Altering it breaks loading of earlier serialized data.
     */
    private static final long serialVersionUID = 3364774474890635081L;
    /**
     * Named Id with a capital letter but exposed as getId and setId. Java serialization records
     * the declared field name Id.
     */
    private String Id;
    private String title;
    private String courseDesc;
    private String thumbPicture;
    private String fileUrl;
    /**
     * Held as a long, so sizes beyond the int range fit.
     */
    private long fileSize;
    private int fileType;
    private int readCount;
    private int prideCount;
    private String subjectId;
    private long createTime;
    private boolean isStore;
    private boolean isPride;
    private String subjectName;
    /**
     * Null until setList is called. It is declared as ArrayList rather than List, so setList needs
     * that concrete type.
     */
    private ArrayList<CourseFile> list;

    public String getId() {
        return Id;
    }

    public String getTitle() {
        return title;
    }

    public String getCourseDesc() {
        return courseDesc;
    }

    public String getThumbPicture() {
        return thumbPicture;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getFileType() {
        return fileType;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getPrideCount() {
        return prideCount;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isStore() {
        return isStore;
    }

    public boolean isPride() {
        return isPride;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public ArrayList<CourseFile> getList() {
        // Returns the field itself, not a copy, so changes made through the returned list change
        // this object.
        return list;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCourseDesc(String courseDesc) {
        this.courseDesc = courseDesc;
    }

    public void setThumbPicture(String thumbPicture) {
        this.thumbPicture = thumbPicture;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setPrideCount(int prideCount) {
        this.prideCount = prideCount;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setStore(boolean store) {
        isStore = store;
    }

    public void setPride(boolean pride) {
        isPride = pride;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setList(ArrayList<CourseFile> list) {
        this.list = list;
    }
}
