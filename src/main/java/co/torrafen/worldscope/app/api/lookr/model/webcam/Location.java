package co.torrafen.worldscope.app.api.lookr.model.webcam;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Where a webcam is. countryCode is the ISO alpha-2 code; timezone an Olson id.
 */
public class Location implements Serializable {

    @SerializedName("city")
    public String city;

    @SerializedName("continent")
    public String continent;

    @SerializedName("country_code")
    public String countryCode;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("timezone")
    public String timezone;
}
