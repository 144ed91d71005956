/*
 * Root of the consumer image JSON: Gson fills the five nested objects by key, and the three
 * interface methods pick the full variant of each. getBestCurrentUrl and getBestDaylightUrl go
 * through Current and Daylight, and getBestSize goes through Sizes to its Full entry. None of them
 * checks the nested object first, so the matching key must be present in the parsed JSON.
 */
package co.torrafen.worldscope.app.api.lookr.model.consumer.image;

import co.torrafen.worldscope.app.api.lookr.model.Size;
import co.torrafen.worldscope.app.api.lookr.model.consumer.image.size.Sizes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Image implements co.torrafen.worldscope.app.api.lookr.model.Image, Serializable {

    @SerializedName("current")
    @Expose
    public Current current;
    @SerializedName("daylight")
    @Expose
    public Daylight daylight;
    @SerializedName("sizes")
    @Expose
    public Sizes sizes;
    @SerializedName("direct")
    @Expose
    public Direct direct;
    @SerializedName("mjpeg")
    @Expose
    public Mjpeg mjpeg;

    public Current getCurrent() {
        return current;
    }

    public Daylight getDaylight() {
        return daylight;
    }

    @Override
    public String getBestCurrentUrl() {
        return getCurrent().getFull();
    }

    @Override
    public String getBestDaylightUrl() {
        return getDaylight().getFull();
    }

    /**
     * Returns the Full object itself, which implements Size, so callers read width and height
     * without knowing the concrete type.
     */
    @Override
    public Size getBestSize() {
        return getSizes().getFull();
    }

    public Sizes getSizes() {
        return sizes;
    }

    public Direct getDirect() {
        return direct;
    }

    public Mjpeg getMjpeg() {
        return mjpeg;
    }

}
