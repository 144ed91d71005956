package co.torrafen.worldscope.app.api.lookr.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 *  <p>Represents a region (id holds its code, "HR.21") and the number of webcams in it.</p>
 */
public class Region implements Serializable {

    @SerializedName("id")
    String id;

    @SerializedName("name")
    String name;

    @SerializedName("count")
    int count;
}
