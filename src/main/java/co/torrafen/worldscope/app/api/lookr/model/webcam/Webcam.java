/*
 * Gson maps one webcam JSON object onto these fields, including the nested image, URL, location,
 * statistics, player and map objects. The getters return the parsed objects as they are.
 * getImageUrl and getSize delegate to the image's best-URL and best-size methods. toOldWebcam
 * copies selected values into a WebcamExtended and reads image, location, url, statistics and
 * player directly, so it needs those keys present. Of the nested values, only image.daylight and
 * the player's live entry are checked before use.
 */
package co.torrafen.worldscope.app.api.lookr.model.webcam;

import co.torrafen.worldscope.app.api.lookr.model.Property;
import co.torrafen.worldscope.app.api.lookr.model.Size;
import co.torrafen.worldscope.app.api.lookr.model.webcam.image.Image;
import co.torrafen.worldscope.app.api.lookr.model.webcam.image.Url;
import co.torrafen.worldscope.app.api.lookr.model.webcam.player.Player;
import co.torrafen.worldscope.app.api.lookr.model.webcam.timelapse.Timelapse;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Webcam implements Serializable {

    @interface Status {
    }

    /**
     * Status strings compared against the parsed status field when converting to the legacy model.
     */
    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_INACTIVE = "inactive";

    @SerializedName("id")
    public long id;

    @SerializedName("title")
    public String title;

    @SerializedName("status")
    public String status;

    @SerializedName("image")
    public Image image;

    @SerializedName("url")
    public Url url;

    @SerializedName("location")
    public Location location;

    @SerializedName("statistics")
    public Statistics statistics;

    @SerializedName("user")
    public User user;

    /**
     * Starts as an empty list, unlike properties, so a missing "category" key leaves an empty list
     * rather than null, because Gson builds the object through its no-argument constructor.
     */
    @SerializedName("category")
    public List<Category> category = new ArrayList<>();

    @SerializedName("timelapse")
    public Timelapse timelapse;

    @SerializedName("property")
    public List<Property> properties;

    @SerializedName("player")
    public Player player;

    @SerializedName("map")
    public Map map;


    public long getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public Image getImage() {
        return image;
    }

    public Url getUrl() {
        return url;
    }

    public Timelapse getTimelapse() {
        return timelapse;
    }

    public Location getLocation() {
        return location;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public User getUser() {
        return user;
    }

    public List<Category> getCategory() {
        return category;
    }

    public Map getMap() {
        return map;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * When daylight is set, returns the image's best daylight URL, otherwise its best current URL;
     * in this model's Image both resolve to the preview URL.
     */
    public String getImageUrl(boolean daylight, boolean highestAvailable) {
        return (daylight) ? getImage().getBestDaylightUrl() : getImage().getBestCurrentUrl();
    }

    /**
     * Delegates to Image.getBestSize, which for this model is the preview entry of the image
     * sizes.
     */
    public Size getSize(boolean highestAvailable) {
        return getImage().getBestSize();
    }

    // Maps this API model onto the legacy WebcamExtended model.
    public WebcamExtended toOldWebcam() {
        WebcamExtended webcam = new WebcamExtended();
        webcam.setWebcamId(id);
        // Calling equals on the constant keeps a null status from throwing and maps it to
        // inactive, as it does any value other than "active".
        webcam.setActive(STATUS_ACTIVE.equals(status));
        // Both original dimensions come from the preview size entry, the same one
        // Image.getBestSize returns.
        webcam.setHeight_original(image.sizes.preview.height);
        webcam.setWidth_original(image.sizes.preview.width);
        webcam.setCity(location.city);
        webcam.setContinent(location.continent);
        webcam.setCountryCode(location.countryCode);
        webcam.setLatitude(location.latitude);
        webcam.setLongitude(location.longitude);
        webcam.setUrl(url.edit);
        // The comment count is fixed at 0 rather than read from the JSON.
        webcam.setComment_count(0);
        webcam.setView_count(statistics.views);
        webcam.setTitle(title);
        webcam.setTimezone(location.timezone);
        webcam.setLast_updateSeconds(image.update);
        // Timelapse availability is always set to true, whatever the timelapse field holds.
        webcam.setTimelapseAvailable(true);
        webcam.setThumbnail_url(image.current.thumbnail);
        webcam.setIcon_url(image.current.icon);
        webcam.setStandardSizeImage_url(image.current.preview);
        // The preview URL fills both the standard and original image slots, since UrlImage carries
        // no URL larger than preview.
        webcam.setOriginalSizeImage_url(image.current.preview);
        // Daylight URLs are optional: when the JSON has no daylight object, these legacy fields
        // are left unset.
        if (image.daylight != null) {
            webcam.setDaylightThumbnail_url(image.daylight.thumbnail);
            webcam.setDaylightIcon_url(image.daylight.icon);
            webcam.setDaylight_original_url(image.daylight.preview);
        }
        // The live embed is copied only when a live entry exists, is flagged available and has an
        // embed; the autoplay variant of the embed is what gets stored as the MJPEG image.
        if (player.getLive() != null && player.getLive().available && player.getLive().getEmbed() != null) {
            webcam.setImage_mjpeg(player.getLive().getEmbedAutoplay());
        }
        // The day entry is read without a check, unlike the live entry, so the player must carry
        // one for the conversion to finish.
        webcam.setFormat_mp4(player.getDay().getEmbed());
        return webcam;
    }

}
