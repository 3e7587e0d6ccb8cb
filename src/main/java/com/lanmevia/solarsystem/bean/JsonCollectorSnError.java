/*
 * Gson reply whose data object holds its errors as a list of integer lists.
 */
package com.lanmevia.solarsystem.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonCollectorSnError extends JsonBase {
	@SerializedName("data")
	public CollectorError data;

	public static class CollectorError {
		@SerializedName("errors")
		public List<List<Integer>> errors;
	}
}
