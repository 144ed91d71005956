/*
 * Link set of a webcam: desktop and mobile page URLs for the current and daylight views, plus an
 * edit link that toOldWebcam stores as the legacy URL.
 */
package co.torrafen.worldscope.app.api.lookr.model.webcam.image;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Url implements Serializable {

    @SerializedName("current")
    public UrlWebcam current;

    @SerializedName("daylight")
    public UrlWebcam daylight;

    @SerializedName("edit")
    public String edit;

    public UrlWebcam getCurrent() {
        return current;
    }

    public UrlWebcam getDaylight() {
        return daylight;
    }

    public String getEdit() {
        return edit;
    }

}
