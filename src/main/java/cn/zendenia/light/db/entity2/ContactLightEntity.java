/*
 * Row type for one contact's light setting: the contact's name and number and the DrawInfo that
 * styles its light, with the row id inherited from IdEntity.
 */
package cn.zendenia.light.db.entity2;

import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.db.entity.IdEntity;

/**
 * Stored in table "t_contact_light" with columns contact_name, phone_number and draw_info, named
 * from the fields by DefaultEntityHandler.
 */
public class ContactLightEntity extends IdEntity {

    private String contactName;
    private String phoneNumber;

    /**
     * Stored in the draw_info column; its conversion to and from that column is left to
     * DefaultEntityHandler.
     */
    private DrawInfo drawInfo;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public DrawInfo getDrawInfo() {
        return drawInfo;
    }

    public void setDrawInfo(DrawInfo drawInfo) {
        this.drawInfo = drawInfo;
    }
}
