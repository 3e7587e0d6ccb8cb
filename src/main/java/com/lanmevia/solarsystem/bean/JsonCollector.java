/*
 * Gson reply whose data object holds a count and a list of Collector samples.
 */
package com.lanmevia.solarsystem.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonCollector extends JsonBase {
	@SerializedName("data")
	public CollectorData data;

	public static class CollectorData {
		@SerializedName("count")
		public int count;
		@SerializedName("samples")
		public List<Collector> samples;
	}
}
