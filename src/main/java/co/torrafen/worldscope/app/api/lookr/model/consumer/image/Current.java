/*
 * Holds the two image URLs Gson fills from the JSON keys "normal" and "full";
 * Image.getBestCurrentUrl reads only the full one.
 */
package co.torrafen.worldscope.app.api.lookr.model.consumer.image;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Current implements Serializable {

    @SerializedName("normal")
    @Expose
    public String normal;
    @SerializedName("full")
    @Expose
    public String full;

    public String getNormal() {
        return normal;
    }

    public String getFull() {
        return full;
    }

}
