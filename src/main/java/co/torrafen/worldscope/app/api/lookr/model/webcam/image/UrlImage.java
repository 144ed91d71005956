/*
 * URL variants of one webcam shot, keyed by size. Image's best-URL methods return preview, and
 * toOldWebcam also copies icon and thumbnail. Each field is null when its key is absent.
 */
package co.torrafen.worldscope.app.api.lookr.model.webcam.image;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UrlImage implements Serializable {

    @SerializedName("toenail")
    public String toenail;

    @SerializedName("icon")
    public String icon;

    @SerializedName("thumbnail")
    public String thumbnail;

    @SerializedName("preview")
    public String preview;

    public String getToenail() {
        return toenail;
    }

    public String getIcon() {
        return icon;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPreview() {
        return preview;
    }

}
