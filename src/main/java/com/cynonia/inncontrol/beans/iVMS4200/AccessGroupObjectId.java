/*
 * Holds the three-part key (access group, device, door) that an owning entity embeds as its
 * identifier, mapped to the AccessGroupID, DeviceID and DoorID columns; equality compares all
 * three parts, while toString shows only the group part.
 */
package com.cynonia.inncontrol.beans.iVMS4200;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class AccessGroupObjectId implements Serializable {

    @Column(name = "AccessGroupID")
    private String accessGroupID;

    @Column(name = "DeviceID")
    private String deviceId;

    @Column(name = "DoorID")
    private Integer doorNum;

    @Override
    public String toString() {
        // Returns only the group part, so keys that differ only by device or door print the same
        // text.
        return accessGroupID;
    }

    @Override
    public int hashCode() {
        // Combines accessGroupID and doorNum; keys that are equal under equals share both values,
        // so they hash alike.
        return Objects.hash(accessGroupID, doorNum, accessGroupID);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AccessGroupObjectId that = (AccessGroupObjectId) o;
        // Compares all three parts through the getters; this object's three fields must be
        // non-null, since equals is invoked on each of them.
        return getAccessGroupID().equals(that.getAccessGroupID()) && getDoorNum().equals(that.getDoorNum()) && getDeviceId().equals(that.getDeviceId());
    }

    public String getAccessGroupID() {
        return accessGroupID;
    }

    public void setAccessGroupID(String accessGroupID) {
        this.accessGroupID = accessGroupID;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getDoorNum() {
        return doorNum;
    }

    public void setDoorNum(Integer doorNum) {
        this.doorNum = doorNum;
    }

}
