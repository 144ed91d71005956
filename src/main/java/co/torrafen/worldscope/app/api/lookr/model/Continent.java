package co.torrafen.worldscope.app.api.lookr.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 *  <p>Represents a continent (id holds its code, "EU") and the number of webcams in it.</p>
 */
public class Continent implements Serializable {

    @SerializedName("id")
    String id;

    @SerializedName("name")
    String name;

    @SerializedName("count")
    int count;
}
