package com.lanmevia.solarassist.device.model;

/**
 * 当前类功能：信号基类，地址、名称与解码后的显示值
 */
public class SolarSignal {
    public int address;//寄存器地址
    public String name;//名称
    public String val;//解码后的显示值

    public boolean isReserve = false;//是否保留
    // The factory only ever clears this (XML isAlert attribute present), so a signal is an alert
    // unless the XML marks it otherwise.
    public boolean isAlert = true;//是否告警
    public int initValue = 0;//正常状态下的原始值

    public SolarSignal(int address, String name) {
        this.address = address;
        this.name = name;
    }
}
