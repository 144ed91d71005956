/*
 * Groups the normal and full dimension objects found under the "sizes" key; either field is null
 * when its key is missing from the JSON.
 */
package co.torrafen.worldscope.app.api.lookr.model.consumer.image.size;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Sizes implements Serializable {

    @SerializedName("normal")
    @Expose
    public Normal normal;
    @SerializedName("full")
    @Expose
    public Full full;

    public Normal getNormal() {
        return normal;
    }

    public Full getFull() {
        return full;
    }

}
