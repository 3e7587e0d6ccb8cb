/*
 * Holds the parameters for one read-then-write exchange with the device: the function code, offset
 * and register count to read, plus the address to write and the maximum, minimum and default for
 * the value sent. It can be filled through the public fields, a constructor or the nested Builder.
 */
package com.lanmevia.solarassist.device.model;

/**
 * 功率削减的实体类
 */

public class PowerDerate {
    public int readFuntionCode;
    public int readOffset;
    public int readCount;
    public int sendAddress;
    public int sendValueMax;
    public int sendValueMin;
    public int sendValueDefault;

    public PowerDerate(int readFuntionCode, int readOffset, int readCount, int sendAddress, int sendValueMax, int sendValueMin, int sendValueDefault) {
        this.readFuntionCode = readFuntionCode;
        this.readOffset = readOffset;
        this.readCount = readCount;
        this.sendAddress = sendAddress;
        this.sendValueMax = sendValueMax;
        this.sendValueMin = sendValueMin;
        this.sendValueDefault = sendValueDefault;
    }
    /**
     * Leaves the max, min and default values at 0.
     */
    public PowerDerate(int readFuntionCode, int readOffset, int readCount, int sendAddress) {
        this.readFuntionCode = readFuntionCode;
        this.readOffset = readOffset;
        this.readCount = readCount;
        this.sendAddress = sendAddress;
    }

    public PowerDerate() {
    }

    /**
     * Copies only the function code and offset, so every other field stays 0 when built through
     * Builder.
     */
    public PowerDerate(Builder builder) {
   this.readFuntionCode  = builder.readFuntionCode;
   this.readOffset =  builder.readOffset;
    }

    public static class Builder{
        public int readFuntionCode;
        public int readOffset;
        public Builder setReadFuntionCode(int readFuntionCode) {
            this.readFuntionCode = readFuntionCode;
            return this;
        }

        public Builder setReadOffset(int readOffset) {
            this.readOffset = readOffset;
            return this;
        }
        public PowerDerate build(){
            return new PowerDerate(this);
        }

    }
}
