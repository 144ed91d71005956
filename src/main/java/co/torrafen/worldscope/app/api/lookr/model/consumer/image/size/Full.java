/*
 * Full-size pixel dimensions parsed from "width" and "height"; as primitive ints they read 0 when
 * a key is missing, and consumer Image.getBestSize returns this class.
 */
package co.torrafen.worldscope.app.api.lookr.model.consumer.image.size;

import co.torrafen.worldscope.app.api.lookr.model.Size;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Full implements Size, Serializable {

    @SerializedName("width")
    @Expose
    public int width;
    @SerializedName("height")
    @Expose
    public int height;

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

}
