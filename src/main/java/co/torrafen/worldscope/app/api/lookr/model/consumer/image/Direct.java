/*
 * Gson-bound pair of a URL and a refresh interval from the "direct" JSON object; interval is a
 * boxed Integer, so it stays null when its key is absent.
 */
package co.torrafen.worldscope.app.api.lookr.model.consumer.image;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Direct implements Serializable {

    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("interval")
    @Expose
    public Integer interval;

    public String getUrl() {
        return url;
    }

    public Integer getInterval() {
        return interval;
    }

}
