/*
 * Groups the five image size entries of one webcam, each filled by Gson from the JSON key of the
 * same name; a key missing from the JSON leaves its field null.
 */
package co.torrafen.worldscope.app.api.lookr.model.webcam.image.size;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Sizes implements Serializable {

    @Expose
    @SerializedName("full")
    public Full full;
    @Expose
    @SerializedName("icon")
    public Icon icon;
    @Expose
    @SerializedName("normal")
    public Normal normal;
    @Expose
    @SerializedName("preview")
    public Preview preview;
    @Expose
    @SerializedName("thumbnail")
    public Thumbnail thumbnail;
}
