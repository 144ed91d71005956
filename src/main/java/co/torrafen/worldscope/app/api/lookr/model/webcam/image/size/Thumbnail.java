/*
 * Holds the thumbnail image size that Gson reads from the JSON height and width keys, and returns
 * both values through the Size interface getters.
 */
package co.torrafen.worldscope.app.api.lookr.model.webcam.image.size;

import co.torrafen.worldscope.app.api.lookr.model.Size;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Thumbnail implements Size, Serializable {

    @Expose
    @SerializedName("height")
    public int height;
    @Expose
    @SerializedName("width")
    public int width;

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
