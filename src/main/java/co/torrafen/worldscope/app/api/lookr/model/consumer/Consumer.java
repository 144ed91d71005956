/*
 * Gson model pairing a name with an Image, filled from the JSON keys "name" and "image".
 */
package co.torrafen.worldscope.app.api.lookr.model.consumer;

import co.torrafen.worldscope.app.api.lookr.model.consumer.image.Image;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Consumer implements Serializable {
    /**
     * Stays null when the JSON lacks this key.
     */
    @SerializedName("image")
    @Expose
    public Image image;
    @SerializedName("name")
    @Expose
    public String name;

    /**
     * Returns null if the JSON had no name.
     */
    public String getName() {
        return name;
    }

    public Image getImage() {
        return image;
    }
}
