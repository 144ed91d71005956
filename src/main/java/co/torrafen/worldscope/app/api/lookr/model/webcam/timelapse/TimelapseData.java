/*
 * Holds one timelapse or player entry: whether it is available, plus its embed and link strings.
 * Each is filled by Gson from the JSON key of the same name.
 */
package co.torrafen.worldscope.app.api.lookr.model.webcam.timelapse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimelapseData implements Serializable {
    @Expose
    @SerializedName("available")
    public boolean available;
    @Expose
    @SerializedName("embed")
    public String embed;
    @Expose
    @SerializedName("link")
    public String link;

    public String getLink() {
        return link;
    }

    public String getEmbed() {
        return embed;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * The suffix is appended to whatever embed holds, so a null embed gives the text
     * null?autoplay=1.
     */
    public String getEmbedAutoplay() {
        return embed + "?autoplay=1";
    }

}
