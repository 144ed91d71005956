package co.torrafen.worldscope.app.lib;

/**
 * A failed load of a webcam's data or picture, carrying its cause.
 */
public class WebcamLoadException extends Exception {

    public WebcamLoadException(Throwable cause) {
        super(cause);
    }
}
