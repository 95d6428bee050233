/*
 * Plain data holder for one home, with a getter and a setter for each private field. The Parcel
 * constructor and writeToParcel must handle the fields in the same order, and CREATOR rebuilds
 * instances from a Parcel.
 */
package com.belderix.bta.page.device.home.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One home as returned by /living/home/query and /living/home/get; cached as JSON and passed
 * between screens as a Parcelable.
 */
public class HomeData implements Serializable, Parcelable {

    private String homeId;
    private String name;
    private int roomCnt;
    private int deviceCnt;
    private String locationId;
    private String country;
    private String province;
    private String city;
    private String district;
    private String address;
    /**
     * Public and not set by the no-arg constructor, so it is false until someone assigns it; it
     * travels in the Parcel as a byte.
     */
    public boolean isCurrentHome;

    /**
     * Leaves the strings null, the counts 0 and isCurrentHome false.
     */
    public HomeData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go in at
     * the same position in both methods, or every later value is read into the wrong field.
     */
    protected HomeData(Parcel in) {
        homeId = in.readString();
        name = in.readString();
        roomCnt = in.readInt();
        deviceCnt = in.readInt();
        locationId = in.readString();
        country = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        address = in.readString();
        // Any non-zero byte reads back as true, so the 1 written for true returns true and 0
        // returns false.
        isCurrentHome = in.readByte() != 0;
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRoomCnt() {
        return roomCnt;
    }

    public void setRoomCnt(int roomCnt) {
        this.roomCnt = roomCnt;
    }

    public int getDeviceCnt() {
        return deviceCnt;
    }

    public void setDeviceCnt(int deviceCnt) {
        this.deviceCnt = deviceCnt;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(homeId);
        dest.writeString(name);
        dest.writeInt(roomCnt);
        dest.writeInt(deviceCnt);
        dest.writeString(locationId);
        dest.writeString(country);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(address);
        // The boolean is written as a single byte, 1 or 0, to match the read in the Parcel
        // constructor.
        dest.writeByte((byte) (isCurrentHome ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields holds a file descriptor.
        return 0;
    }

    /**
     * Parcelable requires this public static field; newArray gives an array of nulls of the
     * requested size.
     */
    public static final Creator<HomeData> CREATOR = new Creator<HomeData>() {
        @Override
        public HomeData createFromParcel(Parcel in) {
            return new HomeData(in);
        }

        @Override
        public HomeData[] newArray(int size) {
            return new HomeData[size];
        }
    };
}
