/*
 * Gson fills the public fields from the JSON keys id, name and url, leaving null for a key that is
 * absent.
 */
package co.torrafen.worldscope.app.api.lookr.model.webcam;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user who added the webcam.
 */
public class User implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("url")
    public String url;
}
