/*
 * Plain field holder for a station's name, capacity, address, price, currency, location names and
 * coordinates. It has no SerializedName keys, so any JSON mapping uses the field names as they
 * are.
 */
package com.lanmevia.solarsystem.bean;

/**
 * 查看和修改电站信息公共实体类
 */
public class ModifyStationInfor {
    public String name;
    public int capacity;
    public String address;
    public double energyPrice;
    public String currencySymbol;
    public String countryName;
    public String provinceName;
    public String cityName;
    public double latitude;
    public double longitude;
}
