/*
 * Wraps the app's client calls: a few helpers save and clear login details in the login_data
 * shared preferences, and each remaining static method sends one HTTP request to the mobile
 * server. Request methods resolve their path through SolarURL.format and attach parameters as a
 * query string, form fields or a raw string body. Each then starts the call with the caller's
 * Callback and returns the RequestCall. saveInfo writes the login timestamp that
 * checkLoginOverTime reads back, and cleanCookie removes it again, so a cleared login reads as
 * over time. No request method reads the stored preferences; callers pass credentials and ids
 * directly.
 */
package com.lanmevia.solarsystem.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SolarAPI {

    /**
     * Preference file name used by cleanCookie, checkLoginOverTime and saveInfo; it is public, so
     * other classes can open the same file.
     */
    public static final String LOGIN_DATA = "login_data";
    /**
     * Key for the login time in epoch milliseconds; it is private, so only this class writes or
     * clears it.
     */
    private static final String LOGIN_DATE_TIME = "login_date_time";
    /**
     * Keys for the stored credentials; cleanCookie removes PASSWORD but leaves USERNAME in place.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    /**
     * Removes the saved password and login time in one commit while keeping the username, and
     * returns the result of commit, which is false if the write failed. With the time gone,
     * checkLoginOverTime falls back to its default and reports over time.
     */
    public static boolean cleanCookie(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences(LOGIN_DATA,0);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.remove(LOGIN_DATE_TIME);
        editor.remove(PASSWORD);
        return editor.commit();
    }

    public static boolean checkLoginOverTime(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences(LOGIN_DATA,0);
        // A missing time defaults to 1 ms after the epoch, so a login that was never saved or was
        // cleared gives a huge elapsed span and counts as expired.
        long lastLoginDatetime = sharedPreferences.getLong(LOGIN_DATE_TIME,1);
        long currentDatetime = System.currentTimeMillis();
        // Elapsed milliseconds become whole days through truncating integer division, e.g. 7 days
        // 23 hours gives 7, not 8.
        long t = (currentDatetime - lastLoginDatetime)/1000/60/60/24;
        // The test is strictly greater than 7, so expiry needs at least 8 full days: t = 7 returns
        // false and t = 8 returns true. A clock set earlier than the saved time gives a negative t
        // and false.
        boolean flag = t > 7;
        return flag;
    }

    /**
     * Stamps the current time together with the credentials in one commit, which starts the period
     * that checkLoginOverTime measures; returns false if the commit fails.
     */
    public static boolean saveInfo(Context context,String username,String password){
        Date loginDatetime = new Date();
        long loginDatetimeStamp = loginDatetime.getTime();
        SharedPreferences sharedPreferences=context.getSharedPreferences(LOGIN_DATA,0);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putLong(LOGIN_DATE_TIME,loginDatetimeStamp);
        editor.putString(USERNAME,username);
        editor.putString(PASSWORD,password);
        return editor.commit();
    }

    //API 地址
    //登陆
    public static RequestCall Login(String username,String password,int validType,String lang,Callback callback){
        // First Login overload: a GET to /login with the credentials and options as query
        // parameters; the second overload below differs only by adding valid_code.
        String URL = SolarURL.format("/login");
        Map<String,String> params = new HashMap<>();
        params.put("username",username);
        params.put("password", password);
        // Ints are turned into strings with +"" because the params map holds only strings.
        params.put("valid_type", validType+"");
        params.put("lang",lang);
        RequestCall requestCall = OkHttpUtils.get()
                .url(URL)
                .params(params)
                .build();
        // execute(callback) hands the call to OkHttpUtils, and the result arrives through
        // callback; the same RequestCall is returned so the caller keeps a handle on it. Every
        // request method below follows this pattern.
        requestCall.execute(callback);
        return requestCall;
    }
    //登陆带验证码
    public static RequestCall Login(String username, String password, String valid_code, int valid_type, String lang, Callback<String> callback) {
        // Same request as the first overload plus the valid_code field.
        String URL = SolarURL.format("/login");
        Map<String,String> params = new HashMap<>();
        params.put("username",username);
        params.put("password", password);
        params.put("valid_code", valid_code);
        params.put("valid_type", valid_type+"");
        params.put("lang",lang);
        RequestCall requestCall = OkHttpUtils.get()
                .url(URL)
                .params(params)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }

    //获取验证码
    public static RequestCall GetCode(Callback callback){
        // Requests /captcha with no parameters; callback decides how the response is read.
        String URL = SolarURL.format("/captcha");
        RequestCall requestCall = OkHttpUtils.get().url(URL).build();
        requestCall.execute(callback);
        return requestCall;
    }
    //注册
    public static RequestCall Register(String loginName, String loginPass, String mobile,
                                       String email, String microUsername, String qq,
                                       String workPhone, String contact, String address, String zip,
                                       String valid_code, int valid_type, int platform, String lang,
                                       Callback<String> callback) {
        // Registration posts every field as a form parameter, with valid_type and platform
        // converted to strings.
        String URL = SolarURL.format("/register");
        Map<String,String> params = new HashMap<>();
        params.put("loginName", loginName);
        params.put("loginPass", loginPass);
        params.put("mobile", mobile);
        params.put("email", email);
        params.put("microUsername", microUsername);
        params.put("qq", qq);
        params.put("workPhone", workPhone);
        params.put("contact", contact);
        params.put("address", address);
        params.put("zip", zip);
        params.put("valid_code", valid_code);
        params.put("valid_type", valid_type+"");
        params.put("platform", platform+"");
        params.put("lang", lang);
        // post() with params builds a form body, and the explicit Content-Type header names the
        // same url-encoded type.
        RequestCall requestCall = OkHttpUtils.post()
                .url(URL)
                .params(params)
                .addHeader("Content-Type","application/x-www-form-urlencoded")
                .build();
        requestCall.execute(callback);
        return requestCall;

    }

    //获取个人信息
    public static RequestCall GetPersonInfor(Callback<String> callback){
        String URL = SolarURL.format("/account/profile");
        RequestCall requestCall = OkHttpUtils.get().url(URL).build();
        requestCall.execute(callback);
        return requestCall;
    }
    //修改个人信息
    public static RequestCall ModifyPersonInfor(String mobile, String email, String microUsername,
                                                String qq, String workPhone, String contact,
                                                String address, String zip, String lang,
                                                Callback<String> callback){
        String URL = SolarURL.format("/account/profile");
        // The PUT body is an explicit FormBody with the registration contact fields, without the
        // login, captcha and platform ones.
        RequestBody body = new FormBody.Builder()
                .add("mobile",mobile)
                .add("email",email)
                .add("microUsername", microUsername)
                .add("qq", qq)
                .add("workPhone", workPhone)
                .add("contact", contact)
                .add("address", address)
                .add("zip", zip)
                .add("lang", lang)
                .build();
        // Same /account/profile path as GetPersonInfor; only the HTTP method separates reading
        // from updating.
        RequestCall requestCall = OkHttpUtils.put()
                .url(URL)
                .requestBody(body)
                .addHeader("Content-Type","application/x-www-form-urlencoded")
                .build();
        requestCall.execute(callback);
        return requestCall;
    }
    //修改密码
    public static RequestCall ModifyPassword(String old_password,String new_password,String lang,Callback<String> callback){
        // A password change is also a PUT with a form body, carrying the old and new password plus
        // lang.
        String URL = SolarURL.format("/account/password");
        RequestBody body = new FormBody.Builder()
                .add("old_password",old_password)
                .add("new_password",new_password)
                .add("lang",lang)
                .build();
        RequestCall requestCall = OkHttpUtils.put()
                .url(URL)
                .requestBody(body)
                .addHeader("Content-Type","application/x-www-form-urlencoded").build();
        requestCall.execute(callback);
        return requestCall;
    }
    //登出
    public static RequestCall Logout(Callback callback){
        // Only calls the server; it leaves the saved preferences alone, and cleanCookie is what
        // clears them.
        String URL = SolarURL.format("/logout");
        RequestCall requestCall = OkHttpUtils.get().url(URL).build();
        requestCall.execute(callback);
        return requestCall;
    }

    //获取电站列表
    public static RequestCall GetPlantList(Callback callback){
        // Same /stations path as AddStation: a GET lists stations and a POST creates one.
        String URL = SolarURL.format("/stations");
        RequestCall requestCall = OkHttpUtils.get().url(URL).build();
        requestCall.execute(callback);
        return requestCall;
    }
    //获取单个电站
   public static RequestCall GetPlantInfor(int stationId, Callback callback){
        // The id is appended after formatting, e.g. stationId 12 gives the root plus /stations/12.
        String URL = SolarURL.format("/stations/")+ stationId;

        RequestCall requestCall = OkHttpUtils.get().url(URL).build();
       requestCall.execute(callback);
       return requestCall;
   }
    // 获取设备列表
    public static RequestCall GetDeviceList(int stationId,Callback callback){
        // Nested path, e.g. stationId 12 gives /stations/12/devices.
        String URL = SolarURL.format("/stations/")+ stationId +"/devices";
        RequestCall requestCall = OkHttpUtils.get().url(URL).build();
        requestCall.execute(callback);
        return requestCall;
    }
    //获取系统告警
    public static RequestCall GetWarnList(int station_id, String begin_date, String end_date,
                                          String lang, String language, int page_size,
                                          Callback callback){
        // Both lang and language are sent, as in the device realtime and report calls; the dates
        // are passed on as given strings and are not formatted here.
        String URL = SolarURL.format("/alerts/station");
        Map<String,String> params = new HashMap<>();
        params.put("station_id", station_id+"");
        params.put("begin_date", begin_date);
        params.put("end_date", end_date);
        params.put("page_size", page_size+"");
        params.put("lang",lang);
        params.put("language",language);
        RequestCall requestCall = OkHttpUtils.get()
                .url(URL)
                .params(params)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }

    //获取电站功率
    public static RequestCall GetPowerCurve(int station_id,int year,int month,int day,Callback callback){
        // Date parts are separate integers turned into strings, so month 3 is sent as "3", not
        // "03".
        String URL = SolarURL.format("/power");
        Map<String,String> params = new HashMap<>();
        params.put("station_id", station_id+"");
        params.put("year",year+"");
        params.put("month",month+"");
        params.put("day",day+"");
        RequestCall requestCall = OkHttpUtils.get()
                .url(URL)
                .params(params)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }

    //获取发电量
    public static RequestCall GetHistoryPower(int station_id,String time_unit,String begin_date,String end_date,
                                              Callback callback){
        // time_unit and the date range are passed on unchanged; this method does not check them.
        String URL = SolarURL.format("/energy");
        Map<String,String> params = new HashMap<>();
        params.put("station_id", station_id+"");
        params.put("time_unit",time_unit);
        params.put("begin_date",begin_date);
        params.put("end_date",end_date);
        RequestCall requestCall = OkHttpUtils.get()
                .url(URL)
                .params(params)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }
    //检查更新
    public static RequestCall CheckUpdate(Callback callback){
        // Plain GET with no parameters.
        String URL = SolarURL.format("/mobile/update");
        RequestCall requestCall = OkHttpUtils.get().url(URL).build();
        requestCall.execute(callback);
        return requestCall;
    }

    //获取用电设备实时数据
    public static RequestCall GetDeviceRealtime(int device_id,String lang,String language,Callback callback){
        // The device id goes into the path and the language options into the query, e.g. device 7
        // gives /devices/7/realtime.
        String URL = SolarURL.format("/devices/") + device_id +"/realtime";
        Map<String,String> params = new HashMap<>();
        params.put("lang",lang);
        params.put("language",language);
        RequestCall requestCall = OkHttpUtils.get()
                .url(URL)
                .params(params)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }
    //获取用电设备历史数据
    public static RequestCall GetDeviceReport(int device_id,String time_day,String lang,String language,Callback callback){
        // Like GetDeviceRealtime but against /report, with the time_day string added.
        String URL = SolarURL.format("/devices/") + device_id +"/report";
        Map<String,String> params = new HashMap<>();
        params.put("time_day",time_day);
        params.put("lang",lang);
        params.put("language",language);
        RequestCall requestCall = OkHttpUtils.get()
                .url(URL)
                .params(params)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }
    //添加电站

    public static RequestCall AddStation(String station, Callback<String> callback) {
        // Posts the caller's station string as the raw body labelled application/json, so the
        // caller must already have serialized it.
        String URL = SolarURL.format("/stations");
        RequestCall requestCall = OkHttpUtils.postString()
                .url(URL)
                .content(station)
                .addHeader("Content-Type", "application/json")
                .build();
        requestCall.execute(callback);
        return requestCall;
    }
    //获取分享电站信息
    public static RequestCall GetSharePlants(int share_type, boolean filter_recieved,
                                             int page_index, int page_size, Callback callback){
        String URL = SolarURL.format("/share/stations");
        // The query string is built by hand rather than through params, and the boolean prints as
        // true or false, e.g. (1, false, 0, 10) gives
        // ?share_type=1&filter_recieved=false&page_index=0&page_size=10.
        String parameter = "?share_type="+share_type+"&filter_recieved="+filter_recieved
                +"&page_index="+page_index+"&page_size="+page_size;
        URL = URL + parameter;
        // Logs the full URL at error level on every call.
        Log.e("api", "GetSharePlants: String URL  "+URL );
        RequestCall requestCall = OkHttpUtils.get().url(URL).build();
        requestCall.execute(callback);
        return requestCall;
    }
    //添加分享电站
    public static RequestCall AddShareStation(String shareStation, Callback<String> callback) {
        // Sends a raw string body labelled form-urlencoded, so shareStation must already be
        // encoded as key=value pairs.
        String URL = SolarURL.format("/share/stations/observer");
        RequestCall requestCall = OkHttpUtils.postString()
                .content(shareStation)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded"))
                .url(URL)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }
    public static RequestCall deleteShareStation(int station_id, Callback<String> callback) {
        // The query marker is part of the formatted path and the id is appended after it, e.g. 5
        // gives /share/stations/observer?station_id=5; this DELETE sends no body.
        String URL = SolarURL.format("/share/stations/observer?station_id=")+station_id;
        RequestCall requestCall = OkHttpUtils.delete()
                .url(URL)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }
    /**
     * POSTs a caller-built JSON string to /share/stations/{id}, the same path that
     * checkShareStationState reads with GET.
     */
    public static RequestCall setShareStationState(int id, String stationState, Callback<String> callback) {
        String URL = SolarURL.format("/share/stations/")+id;
        RequestCall requestCall = OkHttpUtils.postString()
                .content(stationState)
                .mediaType(MediaType.parse("application/json"))
                .url(URL)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }
    /**
     * addParams puts name and lang into the query of this GET.
     */
    public static RequestCall checkUserName(String name, String lang, Callback<String> callback) {
        String URL = SolarURL.format("/account/checkname");
        RequestCall requestCall = OkHttpUtils.get()
                .url(URL)
                .addParams("lang",lang)
                .addParams("name",name)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }
    /**
     * Paging values travel as query parameters, converted from int.
     */
    public static RequestCall getPublicStation(int page_index, int page_size, Callback<String> callback) {
        String URL = SolarURL.format("/share/public/stations");
        RequestCall requestCall = OkHttpUtils.get()
                .url(URL)
                .addParams("page_index",page_index+"")
                .addParams("page_size",page_size+"")
                .build();
        requestCall.execute(callback);
        return requestCall;
    }
    public static RequestCall checkShareStationState(int id, Callback<String> callback) {
        String URL = SolarURL.format("/share/stations/")+id ;
        RequestCall requestCall = OkHttpUtils.get().url(URL).build();
        requestCall.execute(callback);
        return requestCall;
    }
    public static RequestCall modifyDevice(int device_id,  String device_name, String lang
    ,Callback<String> callback){
        // Sends device_name and lang as form fields in a POST to /devices/{id}.
        String URL = SolarURL.format("/devices/")+device_id ;
        RequestCall requestCall = OkHttpUtils.post()
                .url(URL)
                .addParams("device_name",device_name)
                .addParams("lang",lang)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }

    /**
     * Like AddStation but sent to /stations/{id}, with the caller's JSON string as the body.
     */
    public static RequestCall modifyStationInfor(int id, String modifyStation, Callback<String> callback) {
        String URL = SolarURL.format("/stations/")+ id;
        RequestCall requestCall = OkHttpUtils.postString()
                .content(modifyStation)
                .mediaType(MediaType.parse("application/json"))
                .url(URL)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }

    public static RequestCall getStationUnits(int station_id,String lang, Callback callback) {
        // Fetches the units of a station, with lang in the query.
        String URL = SolarURL.format("/stations/") +station_id+ "/units";
        RequestCall requestCall = OkHttpUtils.get().url(URL).addParams("lang",lang).build();
        requestCall.execute(callback);
        return requestCall;
    }

    public static RequestCall bindCollector(int station_id, int unit_mode, int unit_id, String unit_name, String sn, Callback<String> callback) {
        // Posts sn and the unit fields as a form to /stations/{id}/samples, with unit_mode and
        // unit_id converted from int.
        String URL = SolarURL.format("/stations/")+station_id +"/samples";
        Map<String,String> params = new HashMap<>();
        params.put("unit_mode", unit_mode+"");
        params.put("unit_id",unit_id+"");
        params.put("unit_name",unit_name);
        params.put("sn",sn);
        RequestCall requestCall = OkHttpUtils.post()
                .url(URL)
                .params(params)
                .build();
        requestCall.execute(callback);
        return requestCall;
    }
}
