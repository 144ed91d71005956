/*
 * Groups the player links of one webcam (live, day, month, year and lifetime), each read by Gson
 * into a TimelapseData from the JSON key of the same name. The fields are private and have no
 * setters, so they are set only during deserialization and read through the getters.
 */
package co.torrafen.worldscope.app.api.lookr.model.webcam.player;

import co.torrafen.worldscope.app.api.lookr.model.webcam.timelapse.TimelapseData;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Player implements Serializable {

    @SerializedName("day")
    private TimelapseData day;
    @SerializedName("lifetime")
    private TimelapseData lifetime;
    @SerializedName("live")
    private TimelapseData live;
    @SerializedName("month")
    private TimelapseData month;
    @SerializedName("year")
    private TimelapseData year;

    /**
     * Only this class reads a live entry; Timelapse has no field for it.
     */
    public TimelapseData getLive() {
        return live;
    }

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
