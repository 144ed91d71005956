/*
 * Image part of a webcam JSON object: URL sets for the current and daylight shots, their pixel
 * sizes and an update value. The interface's best-URL and best-size methods all resolve to the
 * preview entry, which Webcam.getImageUrl, getSize and toOldWebcam rely on.
 */
package co.torrafen.worldscope.app.api.lookr.model.webcam.image;

import co.torrafen.worldscope.app.api.lookr.model.Size;
import co.torrafen.worldscope.app.api.lookr.model.webcam.image.size.Sizes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Image implements co.torrafen.worldscope.app.api.lookr.model.Image, Serializable {

    @SerializedName("current")
    @Expose
    public UrlImage current;

    @SerializedName("daylight")
    @Expose
    public UrlImage daylight;

    @SerializedName("sizes")
    @Expose
    public Sizes sizes;

    /**
     * Boxed Long, so an absent "update" key stays null; toOldWebcam passes it on as the
     * last-update seconds.
     */
    @SerializedName("update")
    @Expose
    public Long update;

    public UrlImage getCurrent() {
        return current;
    }

    public UrlImage getDaylight() {
        return daylight;
    }

    public Sizes getSizes() {
        return sizes;
    }

    public Long getUpdate() {
        return update;
    }

    @Override
    public String getBestCurrentUrl() {
        return getCurrent().getPreview();
    }

    /**
     * Needs a daylight object, which the JSON may omit; toOldWebcam checks for it before reading
     * any daylight URLs.
     */
    @Override
    public String getBestDaylightUrl() {
        return getDaylight().getPreview();
    }

    @Override
    public Size getBestSize() {
        return getSizes().preview;
    }
}
