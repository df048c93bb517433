/*
 * Serializable holder of five string fields for a department: its own id, a name, a hospital id, a
 * node type and a super id. It only stores and returns values, and each field starts null.
 */
package com.zenvator.humanities.model;

import java.io.Serializable;

public class Department implements Serializable {

    private static final long serialVersionUID = 3784022826241521862L;
    private String id;
    private String departName;
    /**
     * Capitalized field name, accessed through getHospitalId and setHospitalId and recorded by
     * serialization under the name HospitalId.
     */
    private String HospitalId;
    private String nodeType;
    private String superId;

    public String getId() {
        return id;
    }

    public String getDepartName() {
        return departName;
    }

    public String getHospitalId() {
        return HospitalId;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getSuperId() {
        return superId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public void setHospitalId(String hospitalId) {
        HospitalId = hospitalId;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setSuperId(String superId) {
        this.superId = superId;
    }
}
