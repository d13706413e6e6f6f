/*
 * Plain holder that gathers what is known about a caller. Each field stays null until its setter
 * is called, so readers must allow for a number with no name, avatar or location.
 */
package cn.zendenia.light.data;

import android.graphics.Bitmap;

import cn.zendenia.light.utils.PhoneNumberLocator;

/**
 * 来电用户：号码、联系人名称、头像和归属地。
 */
public class CallUser {

    private String phoneNumber;
    private String name;
    private Bitmap avatar;
    /**
     * Location result for phoneNumber, set separately from it.
     */
    private PhoneNumberLocator.LocateInfo locateInfo;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    public PhoneNumberLocator.LocateInfo getLocateInfo() {
        return locateInfo;
    }

    public void setLocateInfo(PhoneNumberLocator.LocateInfo locateInfo) {
        this.locateInfo = locateInfo;
    }
}
