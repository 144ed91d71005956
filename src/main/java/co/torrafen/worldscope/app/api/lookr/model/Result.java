package co.torrafen.worldscope.app.api.lookr.model;

import co.torrafen.worldscope.app.api.lookr.model.webcam.Category;
import co.torrafen.worldscope.app.api.lookr.model.webcam.Webcam;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  <p>Represents a result object holding webcams and related lists.</p>
 *
 */
public class Result implements Serializable {

    /** Total elements chosen.*/
    @SerializedName("total")
    public Integer total;

    /** Offset index of the elements.*/
    @SerializedName("offset")
    public Integer offset;

    /** Limit of the elements.*/
    @SerializedName("limit")
    public Integer limit;

    /** List of chosen webcams.*/
    @SerializedName("webcams")
    public List<Webcam> webcams = new ArrayList<>();

    /** Categories list.*/
    @SerializedName("categories")
    public List<Category> categories = new ArrayList<>();

    /** List of properties.*/
    @SerializedName("properties")
    public List<Property> properties = new ArrayList<>();

    /** List of continents.*/
    @SerializedName("continents")
    public List<Continent> continents = new ArrayList<>();

    /** List of countries.*/
    @SerializedName("countries")
    public List<Country> countries = new ArrayList<>();

    /** List of regions.*/
    @SerializedName("regions")
    public List<Region> regions = new ArrayList<>();

    /**
     *  <p>Returns the index of the first element on page.</p>
     *
     *  @return the index of the first element on page.
     */
    public Integer getOffset() {
        // Boxed, so this is null if the field is absent and unboxing it throws. With offset 20 and
        // limit 10, the page holds elements 21 to 30.
        return offset;
    }

    /**
     *  <p>Returns the max number of result objects on page.</p>
     *
     *  @return the max number of result objects on page.
     */
    public Integer getLimit() {
        // Page size, not total. With total 95 and limit 10 there are 10 pages, the last holding 5.
        return limit;
    }

    /**
     *  <p>Returns the number of objects found.</p>
     *
     *  @return the number of objects found.
     */
    public Integer getTotal() {
        // Count over all pages, so it can exceed getWebcams().size().
        return total;
    }

    /**
     *  <p>Returns list of webcams.</p>
     *
     *  @return list of webcams.
     */
    public List<Webcam> getWebcams() {
        // Returns the stored list itself, so changes made by callers show up in this Result. When
        // the key is absent the list stays empty rather than null, because the field initializer
        // runs before Gson fills it.
        return webcams;
    }

    /**
     *  <p>Returns list of categories.</p>
     *
     *  @return list of categories.
     */
    public List<Category> getCategories() {
        return categories;
    }

    /**
     *  <p>Returns list of properties.</p>
     *
     *  @return list of properties.
     */
    public List<Property> getProperties() {
        return properties;
    }

    /**
     *  <p>Returns list of continents.</p>
     *
     *  @return list of continents.
     */
    public List<Continent> getContinents() {
        return continents;
    }

    /**
     *  <p>Returns list of countries.</p>
     *
     *  @return list of countries.
     */
    public List<Country> getCountries() {
        return countries;
    }

    /**
     *  <p>Returns list of regions.</p>
     *
     *  @return list of regions.
     */
    public List<Region> getRegions() {
        return regions;
    }
}
