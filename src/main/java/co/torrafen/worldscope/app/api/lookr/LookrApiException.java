package co.torrafen.worldscope.app.api.lookr;

/**
 *  <p>Thrown when an API call fails.</p>
 */
public class LookrApiException extends Throwable {

    /**
     *  <p>Default constructor.</p>
     *
     *  @param detailMessage The detail message for this exception.
     */
    public LookrApiException(String detailMessage) {
        // Extends Throwable, so catch (Exception e) will not catch it.
        super(detailMessage);
    }

}
