package co.torrafen.worldscope.app.api.lookr.model;

/**
 *  <p>Represents a set of images for the webcam.</p>
 */
public interface Image {

    /**
     *  <p>Returns the best current image url.</p>
     *
     *  @return current image url.
     */
    public String getBestCurrentUrl();

    /**
     *  <p>Returns the best image size.</p>
     *
     *  @return best size.
     */
    public Size getBestSize();

    /**
     *  <p>Returns the best daylight image url.</p>
     *
     *  @return daylight image url.
     */
    public String getBestDaylightUrl();

}
