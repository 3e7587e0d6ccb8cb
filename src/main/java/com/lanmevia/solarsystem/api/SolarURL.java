/*
 * Builds absolute request URLs by putting a server root in front of a path. The root comes from
 * the solar.url system property when it is set, otherwise from the URLS row chosen by workNetMode.
 */
package com.lanmevia.solarsystem.api;

public class SolarURL {

    /**
     * Row index into URLS, valid from 0 to 3; it is read on every call, so a change applies to the
     * next request.
     */
    public static int workNetMode = 0;

    /**
     * 服务器地址
     * 每种形式有两个元素，第一个是IP地址：端口；第二个是虚拟目录
     * 当workNetMode变量为第一个元素的索引时，对应的为调用的服务器地址。
     */
    private static final String[][] URLS = {
            {"app.plantserver.example",null},
            {"192.168.0.223:18080","dpsm-MobileServer"},
            {"192.168.162.30","dpsm-MobileServer-Spring"},
            {"192.168.162.76:8080","dpsm-MobileServer-Spring"},
    };

    //返回该API对应的服务器地址
    private static String getRootURL(){
        String url = System.getProperty("solar.url");
        // The setting solar.url points the app at another server root, e.g. one on this machine.
        if(url != null){
            return url;
        }
        if(URLS[workNetMode][1] == null){
            url = String.format("http://%s",URLS[workNetMode][0]);
        }
        else{
            url = String.format("http://%s/%s",URLS[workNetMode][0],URLS[workNetMode][1]);
        }
        return url;
    }

    public static String format(String URL) {
        return getRootURL()+URL;
    }
}
