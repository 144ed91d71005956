/*
 * Desktop and mobile URL pair for one view, filled by Gson from the "desktop" and "mobile" keys
 * and null when absent.
 */
package co.torrafen.worldscope.app.api.lookr.model.webcam.image;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UrlWebcam implements Serializable {

    @SerializedName("desktop")
    public String desktop;

    @SerializedName("mobile")
    public String mobile;

    public String getDesktop() {
        return desktop;
    }

    public String getMobile() {
        return mobile;
    }

}
