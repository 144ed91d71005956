package co.torrafen.worldscope.app.api.lookr.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 *  <p>Represents a response container object that wraps the result object and some additional data.</p>
 *  <p>Possible status values:</p>
 * 	<ul>
 * 		<li>OK</li>
 * 		<li>INVALID_REQUEST</li>
 * 		<li>QUOTA_EXCEEDED</li>
 *      <li>INTERNAL_ERROR</li>
 * 	</ul>
 *
 */
public class Response implements Serializable {

    /** The status constants.*/
    public static final String STATUS_OK = "OK";
    /**
     * Compare with getStatus() using equals. The server-error constant holds INTERNAL_ERROR.
     */
    public static final String STATUS_INVALID_REQUEST = "INVALID_REQUEST";
    public static final String STATUS_QUOTA_EXCEEDED = "QUOTA_EXCEEDED";
    public static final String STATUS_SERVER_ERROR = "INTERNAL_ERROR";

    /** Error message when error occurs.*/
    @SerializedName("message")
    String message;

    /** Status message returned.*/
    @SerializedName("status")
    String status;

    /** Result of the call.*/
    @SerializedName("result")
    Result result;

    /**
     *  <p>Method that returns the status of the operation.</p>
     *
     *  @return String status.
     */
    public String getStatus() {
        // Null when the JSON has no status field, because Gson leaves missing fields unset.
        return status;
    }

    /**
     *  <p>Method that returns the {@linkplain Result} object with data.</p>
     *
     *  @return {@link Result} object with data.
     */
    public Result getResult() {
        // Null when the JSON has no result field.
        return result;
    }

    /**
     *  <p>Returns the message returned with the response.</p>
     *
     *  @return message returned.
     */
    public String getMessage() {
        return message;
    }

    /**
     *  <p>Possible status values.</p>
     */
    @interface Status {}
}
