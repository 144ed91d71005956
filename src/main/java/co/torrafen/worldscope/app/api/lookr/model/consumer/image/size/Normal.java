/*
 * Normal-size pixel dimensions with the same layout as Full; primitive ints read 0 when absent,
 * and the object is reached through Sizes.getNormal rather than getBestSize.
 */
package co.torrafen.worldscope.app.api.lookr.model.consumer.image.size;

import co.torrafen.worldscope.app.api.lookr.model.Size;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Normal implements Size, Serializable {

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
