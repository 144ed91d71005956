/*
 * Wraps the single "url" value of the "mjpeg" JSON object; Image exposes it unchanged through
 * getMjpeg.
 */
package co.torrafen.worldscope.app.api.lookr.model.consumer.image;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Mjpeg implements Serializable {

    @SerializedName("url")
    @Expose
    public String url;

    public String getUrl() {
        return url;
    }

}
