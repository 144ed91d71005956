/*
 * Same two-URL shape as Current, for the daylight image; Image.getBestDaylightUrl returns the full
 * URL, and a missing "full" key is returned as null.
 */
package co.torrafen.worldscope.app.api.lookr.model.consumer.image;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Daylight implements Serializable {

    @SerializedName("normal")
    @Expose
    public String normal;
    @SerializedName("full")
    @Expose
    public String full;

    public String getNormal() {
        return normal;
    }

    public String getFull() {
        return full;
    }

}
