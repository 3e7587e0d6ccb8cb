/*
 * Holds one power station as Gson fills it from JSON by each SerializedName key, and carries it
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must stay
 * in step field by field, including the nested StationUnits list and two booleans stored as bytes.
 * The getters turn the raw numbers into display strings, formatted with Locale.CHINA and mostly to
 * two decimals. The getters that take a Context prefix a localized label from its resources.
 */
package com.lanmevia.solarsystem.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lanmevia.solarsystem.R;

import java.util.ArrayList;
import java.util.Locale;

public class Station implements Parcelable {

    /**
     * Passed to Station(int) so the three location names start as empty strings instead of null;
     * getCountryName then shows its placeholder for the empty country.
     */
    public static final int INITIALIZE_BY_CREATE_STATION = 1;

    @SerializedName("id")
    public int id;

    @SerializedName("createDate")
    public String createDate;

    @SerializedName("userownerId")
    public int userownerId;

    @SerializedName("stationName")
    public String stationName;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("provinceName")
    public String provinceName;

    @SerializedName("cityName")
    public String cityName;

    @SerializedName("countryName")
    public String countryName;

    @SerializedName("address")
    public String address;

    @SerializedName("capacity")
    public int capacity;

    @SerializedName("timezoneId")
    public int timezoneId;

    @SerializedName("energyPrice")
    public double energyPrice;

    @SerializedName("currencySymbol")
    public String currencySymbol;

    @SerializedName("monitorBegin")
    public String monitorBegin;

    @SerializedName("monitorEnd")
    public String monitorEnd;

    @SerializedName("imagUrls")
    public String imagUrls;

    @SerializedName("deviceCount")
    public int deviceCount;

    @SerializedName("deviceOnlineCount")
    public int deviceOnlineCount;

    @SerializedName("deviceAlertCount")
    public int deviceAlertCount;

    @SerializedName("deviceFaultCount")
    public int deviceFaultCount;

    @SerializedName("lastUpdateTime")
    public String lastUpdateTime;

    @SerializedName("currentPower")
    public double currentPower;

    @SerializedName("dayEnergy")
    public double dayEnergy;

    @SerializedName("monthEnergy")
    public double monthEnergy;

    @SerializedName("yearEnergy")
    public double yearEnergy;

    @SerializedName("totalEnergy")
    public double totalEnergy;

    /**
     * Has no SerializedName, so Gson matches it by the field name units; each element is parceled
     * through StationUnits.
     */
    public ArrayList<StationUnits> units;

    @SerializedName("name")
    public String name;

    @SerializedName("publicShare")
    public boolean publicShare;

    /**
     * Not annotated, so Gson matches the JSON key isCollect; it travels through the Parcel as a
     * byte like publicShare.
     */
    public boolean isCollect;

    public Station() {

    }

    /**
     * Any other type value leaves every field at its Java default, the same as the no-argument
     * constructor.
     */
    public Station(int type) {
        if (INITIALIZE_BY_CREATE_STATION == type) {
            countryName = "";
            provinceName = "";
            cityName = "";
        }
    }

    public Station(Parcel in) {
        id = in.readInt();
        createDate = in.readString();
        userownerId = in.readInt();
        stationName = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
        provinceName = in.readString();
        cityName = in.readString();
        countryName = in.readString();
        address = in.readString();
        capacity = in.readInt();
        timezoneId = in.readInt();
        energyPrice = in.readDouble();
        currencySymbol = in.readString();
        monitorBegin = in.readString();
        monitorEnd = in.readString();
        imagUrls = in.readString();
        deviceCount = in.readInt();
        deviceOnlineCount = in.readInt();
        deviceAlertCount = in.readInt();
        deviceFaultCount = in.readInt();
        lastUpdateTime = in.readString();
        currentPower = in.readDouble();
        dayEnergy = in.readDouble();
        monthEnergy = in.readDouble();
        yearEnergy = in.readDouble();
        totalEnergy = in.readDouble();
        // The StationUnits class loader lets readArrayList rebuild the Parcelable elements written
        // by writeList; a list written as null reads back as null.
        units = in.readArrayList(StationUnits.class.getClassLoader());
        name = in.readString();
        // Each boolean is one byte; any non-zero byte reads as true, matching the 1 or 0 written
        // below.
        publicShare = in.readByte() != 0;
        isCollect = in.readByte() != 0;
    }

    public static final Creator<Station> CREATOR = new Creator<Station>() {
        @Override
        public Station createFromParcel(Parcel in) {
            return new Station(in);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    //writeToParcel 传入序列化对象的时候，参数的顺序必须要跟构造函数中的参数的设置顺序一致，否则会出错。
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(createDate);
        parcel.writeInt(userownerId);
        parcel.writeString(stationName);
        parcel.writeDouble(longitude);
        parcel.writeDouble(latitude);
        parcel.writeString(provinceName);
        parcel.writeString(cityName);
        parcel.writeString(countryName);
        parcel.writeString(address);
        parcel.writeInt(capacity);
        parcel.writeInt(timezoneId);
        parcel.writeDouble(energyPrice);
        parcel.writeString(currencySymbol);
        parcel.writeString(monitorBegin);
        parcel.writeString(monitorEnd);
        parcel.writeString(imagUrls);
        parcel.writeInt(deviceCount);
        parcel.writeInt(deviceOnlineCount);
        parcel.writeInt(deviceAlertCount);
        parcel.writeInt(deviceFaultCount);
        parcel.writeString(lastUpdateTime);
        parcel.writeDouble(currentPower);
        parcel.writeDouble(dayEnergy);
        parcel.writeDouble(monthEnergy);
        parcel.writeDouble(yearEnergy);
        parcel.writeDouble(totalEnergy);
        // writeList stores each element with its type so readArrayList can recreate it; it must
        // stay in the same slot as the read.
        parcel.writeList(units);
        parcel.writeString(name);
        parcel.writeByte((byte) (publicShare ? 1:0));
        parcel.writeByte((byte) (isCollect ? 1:0));
    }

    public String getTodayProfit() {
        // Uses energyPrice, like getTotalProfit(). For example, dayEnergy 3.5 at energyPrice 2
        // gives "7.00".
        // Locale.CHINA keeps '.' as the decimal separator on every device.
        double profit = dayEnergy * energyPrice;
        return String.format(Locale.CHINA, "%.2f", profit);
    }

    public String getTotalProfit() {
        // For example totalEnergy 1000 at energyPrice 0.5 gives "500.00".
        double profit = totalEnergy * energyPrice;
        return String.format(Locale.CHINA, "%.2f", profit);
    }

    public String getPlantNum() {
        // The %.0f format rounds to a whole number; totalEnergy 1000 gives 13.0, shown as "13".
        double plant = totalEnergy * 0.013;
        return String.format(Locale.CHINA, "%.0f", plant);
    }

    public String getReduce() {
        // For example totalEnergy 1000 gives 0.997, shown as "1.00".
        double reduce = totalEnergy * 0.000997;
        return String.format(Locale.CHINA, "%.2f", reduce);
    }

    public String getCapacity() {
        // A capacity of 5 gives "5 kW"; the overload below appends the caller's unit with no space
        // added.
        return capacity + " kW";
    }
    public String getCapacity(String unit) {
        return capacity + unit;
    }

    public String getDeviceOnlineCount() {
        // For example 3 online devices of 5 gives "3 / 5".
        return deviceOnlineCount + " / " + deviceCount;
    }

    public String getLastUpdateTime(Context context) {
        // Null, the empty string, the text "null" and that fixed timestamp all show the
        // unknown-time text; any other value is appended directly after the update_time label.
        return (lastUpdateTime == null || "".equals(lastUpdateTime) || "null".equals(lastUpdateTime) || "1970-01-01 08:00:00".equals(lastUpdateTime)) ? context.getString(R.string.update_time_unknoe) : context.getString(R.string.update_time) + lastUpdateTime;
    }

    /**
     * 获取当前的功率，如果小于等于0，显示0.00，如果小于10，显示0.01，否则显示小数点后两位。
     *
     * @return 保留两位小数的功率值。
     */
    public String getCurrentPower() {
        // Positive values under 10 show "0.01", so a small non-zero power never reads as zero;
        // larger values are divided by 1000, so 2500 gives "2.50".
        if (currentPower <= 0) {
            return "0.00";
        } else if (currentPower < 10) {
            return "0.01";
        } else {
            return String.format(Locale.CHINA, "%.2f", currentPower / 1000);
        }
    }

    /**
     * 获取当前的功率，如果小于等于10,单位W。如果大于10,则单位kW
     *
     * @return 保留两位小数的功率值以及对应的单位。
     */
    public String getCurrentPower(Context context) {
        // The cut-off is above 10, so exactly 10 stays in W: 2500 gives ":  2.50 kW", while 10
        // gives ":  10.00 W".
        if (currentPower > 10) {
            return context.getResources().getString(R.string.current_power_value) + String.format(Locale.CHINA, ":  %.2f", currentPower / 1000) + " kW";
        } else {
            return context.getResources().getString(R.string.current_power_value) + String.format(Locale.CHINA, ":  %.2f", currentPower) + " W";
        }
    }

    public String getDayEnergy() {
        return String.format(Locale.CHINA, "%.2f", dayEnergy);
    }

    public String getDayEnergy(Context context) {
        return context.getResources().getString(R.string.daily_energy) + String.format(Locale.CHINA, ":  %.2f", dayEnergy) + " kWh";
    }

    public String getMonthEnergy() {
        // For example monthEnergy 12.3 gives "12.30 kWh".
        return doubleToString(monthEnergy);
    }

    public String getYearEnergy() {
        return doubleToString(yearEnergy);
    }

    public String getTotalEnergy() {
        // Follows the same three cases as getCurrentPower(): 25000 gives "25.00", and 4 gives
        // "0.01".
        if (totalEnergy <= 0) {
            return "0.00";
        } else if (totalEnergy < 10) {
            return "0.01";
        } else {
            return String.format(Locale.CHINA, "%.2f", totalEnergy / 1000);
        }
    }

    public String getTotalEnergy(Context context) {
        // Switches to MWh only above 1000: 1500 gives ":  1.50 MWh", and 1000 gives ":  1000.00
        // kWh".
        if (totalEnergy > 1000) {
            return context.getResources().getString(R.string.total_energy) + String.format(Locale.CHINA, ":  %.2f", totalEnergy / 1000) + " MWh";
        } else {
            return context.getResources().getString(R.string.total_energy) + String.format(Locale.CHINA, ":  %.2f", totalEnergy) + " kWh";
        }
    }

    private String doubleToString(double index) {
        return String.format(Locale.CHINA, "%.2f", index) + " kWh";
    }

    public String getCurrencySymbol(Context context) {
        return context.getString(R.string.plant_overview_income) + "(" + currencySymbol + ")";
    }

    public String getDeviceCount() {
        return deviceCount + "";
    }

    public String getEnergyPrice() {
        // Uses plain double-to-text conversion with no fixed decimals, so 0.5 gives "0.5".
        return energyPrice + "";
    }

    public String getCountryName(Context context) {
        // Only an exactly empty countryName gets the placeholder; a null value is returned as it
        // is.
        return "".equals(countryName) ? context.getString(R.string.empty) : countryName;
    }
}
