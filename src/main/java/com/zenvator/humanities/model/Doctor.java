/*
 * A plain serializable bean of doctor profile fields, filled through setters and read through
 * getters. It holds no logic: no value is parsed, checked or converted, so any date, code or
 * number inside these strings is left for callers to interpret, and a field stays null until its
 * setter is called.
 */
package com.zenvator.humanities.model;

import java.io.Serializable;

/**
 * The signed-in doctor as DoctorLoader reads it from user/queryDoctor; every field is kept as a string.
 */
public class Doctor implements Serializable {

    /**
     * Fixed, so serialized copies stay readable after compatible changes to the class; changing it
     * makes data serialized earlier fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 5263171021475230581L;
    private String id;
    private String doctorName;
    private String avatar;
    private String status;
    private String areaId;
    /**
     * Kept as text in whatever format the source supplied; a caller needing a date must parse it.
     */
    private String birthday;
    private String createTime;
    private String createType;
    private String createUserId;
    private String departId;
    private String departName;
    private String doctorTitle;
    private String doctorTitleName;
    /**
     * Stored exactly as given; this class maps no codes to labels.
     */
    private String gender;
    private String hospitalId;
    private String hospitalName;
    private String teachTitle;
    private String teachTitleName;

    public String getDoctorName() {
        return doctorName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getStatus() {
        return status;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getDepartName() {
        return departName;
    }

    public String getDepartId() {
        return departId;
    }

    public String getDoctorTitleName() {
        return doctorTitleName;
    }

    public String getGender() {
        return gender;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    /**
     * Setters store their argument without checks, so null and empty strings are kept as given.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreateType(String createType) {
        this.createType = createType;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public void setDoctorTitle(String doctorTitle) {
        this.doctorTitle = doctorTitle;
    }

    public void setDoctorTitleName(String doctorTitleName) {
        this.doctorTitleName = doctorTitleName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setTeachTitle(String teachTitle) {
        this.teachTitle = teachTitle;
    }

    public void setTeachTitleName(String teachTitleName) {
        this.teachTitleName = teachTitleName;
    }
}
