package co.torrafen.worldscope.app.api.lookr.model;

/**
 *  <p>Represents a size object for the webcam.</p>
 */
public interface Size {

    /**
     *  <p>Returns webcam height.</p>
     *
     *  @return webcam height.
     */
    public int getHeight();

    /**
     *  <p>Returns webcam width.</p>
     *
     *  @return webcam width.
     */
    public int getWidth();

}
