/*
 * Serializable holder for one hospital record. Each field is written through its setter, but only
 * the hospital name is read back here. Values stay strings, so dates, times, level and area id are
 * never parsed or checked.
 */
package com.zenvator.humanities.model;

import java.io.Serializable;

/**
 * One hospital of an area as HospitalListLoader reads it; every field is kept as a string.
 */
public class Hospital implements Serializable {

    /**
     * Fixed serial version, so serialized instances stay readable as long as the class keeps this
     * value; changing it makes older serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = -2081937410530872106L;
    private String id;
    private String hospitalName;
    private String hospitalLevel;
    private String hospitalLevelName;
    private String areaId;
    private String address;
    private String createDate;
    private String description;
    private String createTime;

    public String getHospitalName() {
        return hospitalName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setHospitalLevel(String hospitalLevel) {
        this.hospitalLevel = hospitalLevel;
    }

    public void setHospitalLevelName(String hospitalLevelName) {
        this.hospitalLevelName = hospitalLevelName;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
