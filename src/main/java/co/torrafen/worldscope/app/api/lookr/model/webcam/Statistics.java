/*
 * Holds the boxed "views" count, null when absent; Webcam.toOldWebcam copies it into the legacy
 * model's view count.
 */
package co.torrafen.worldscope.app.api.lookr.model.webcam;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Statistics implements Serializable {

    @SerializedName("views")
    @Expose
    public Integer views;

    public Integer getViews() {
        return views;
    }

}
