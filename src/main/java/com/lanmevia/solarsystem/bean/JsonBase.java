/*
 * Result code and message shared by the reply models; BaseActivity treats result 0 as success.
 */
package com.lanmevia.solarsystem.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 公共JSON返回的元素
 */
public class JsonBase {
	@SerializedName("result")
	public int result;
	@SerializedName("message")
	public String message;
}
