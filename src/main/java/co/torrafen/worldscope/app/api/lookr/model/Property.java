package co.torrafen.worldscope.app.api.lookr.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 *  <p>Represents a set of properties for the webcam.</p>
 */
public class Property implements Serializable {

    /** Possible properties for simple fetch.*/
    public static final String PROPERTY_LIVE = "live";
    /**
     * Lowercase values matching the property= segments in WindyApi paths such as getLive, getHd
     * and getEditors.
     */
    public static final String PROPERTY_HD = "hd";
    public static final String PROPERTY_EDITORS = "editors";

    /** The property id.*/
    @SerializedName("id")
    String id;
    /** The property name.*/
    @SerializedName("name")
    String name;
    /** The number of elements hit for that property.*/
    @SerializedName("count")
    int count;

    /**
     *  <p>Possible property ids.</p>
     */
    @interface PropertyId {}

}
