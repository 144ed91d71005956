package co.torrafen.worldscope.app.api.lookr.model.webcam;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 *  <p>Represents a webcam category and the number of webcams in it.</p>
 */
public class Category implements Serializable {

    @SerializedName("id")
    String id;

    @SerializedName("name")
    String name;

    @SerializedName("count")
    int count;
}
