/*
 * Gson reply carrying, on top of the common result fields, a list of countries, each with a code,
 * a display name and a phone code.
 */
package com.lanmevia.solarsystem.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Country extends JsonBase {
	@SerializedName("data")
	public List<CountryIdentification> data;

	public static class CountryIdentification {
		@SerializedName("countryCode")
		public String countryCode;
		@SerializedName("countryName")
		public String countryName;
		@SerializedName("phoneCode")
		public String phoneCode;
	}
}
