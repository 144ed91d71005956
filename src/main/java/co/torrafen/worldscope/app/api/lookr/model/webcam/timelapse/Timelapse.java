package co.torrafen.worldscope.app.api.lookr.model.webcam.timelapse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Groups the day, month, year and lifetime timelapse entries of one webcam, each filled by Gson
 * from the matching JSON key. It has no live entry, unlike Player. Any key missing from the JSON
 * leaves its getter returning null.
 */
public class Timelapse implements Serializable {


    @Expose
    @SerializedName("day")
    public TimelapseData day;
    @Expose
    @SerializedName("lifetime")
    public TimelapseData lifetime;
    @Expose
    @SerializedName("month")
    public TimelapseData month;
    @Expose
    @SerializedName("year")
    public TimelapseData year;

    public TimelapseData getDay() {
        return day;
    }

    public TimelapseData getMonth() {
        return month;
    }

    public TimelapseData getYear() {
        return year;
    }

    public TimelapseData getLifetime() {
        return lifetime;
    }
}
