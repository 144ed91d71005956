/*
 * Holds the "clustersize" integer of the webcam map object; it is boxed, so an absent key leaves
 * null.
 */
package co.torrafen.worldscope.app.api.lookr.model.webcam;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Map implements Serializable {

    @SerializedName("clustersize")
    @Expose
    public Integer clustersize;

    public Integer getClustersize() {
        return clustersize;
    }

}
