/*
 * Holds a webcam's image, stream and size data on top of WebcamStandard. It can be filled by the
 * constructor, by parsiraj reading one XML element at a time, or from an Android Parcel. parsiraj
 * lets the parent handle each element first, then matches the same element name against this
 * class's tags and stores its text. writeToParcel, the Parcel constructor and readFromParcel each
 * move the parent's data first and then the seven own fields in one fixed order, so all three must
 * change together. The size getters turn the stored original dimensions into a display height for
 * a fixed 420-pixel width.
 */
package co.torrafen.worldscope.app.lib.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Webcam extends WebcamStandard {

    /**
     * Element names that parsiraj matches case-insensitively; the daylight and thumbnail tags feed
     * setters inherited from the parent.
     */
    private static final String ACTIVE = "active";
    private static final String DIRECT_URL = "direct_url";
    private static final String ORIGINAL_URL = "original_url";
    private static final String IMAGE_MJPEG = "mjpeg_url";
    private static final String WIDTH_ORIGINAL = "width_original";
    private static final String HEIGHT_ORIGINAL = "height_original";
    private static final String DIRECT_INTERVAL = "direct_interval";
    private static final String DAYLIGHT_THUMBNAIL_URL = "daylight_thumbnail_url";
    private static final String DAYLIGHT_ORIGINAL_URL = "daylight_original_url";
    private static final String THUMBNAIL_URL = "thumbnail_url";

    /**
     * Fixed display width and fallback height; 315 is three quarters of 420, a 4:3 frame used when
     * no original width is known.
     */
    private static final int IMAGEWIDTH = 420;
    private static final int IMAGEHEIGHT = 315;

    private int direct_interval;
    private int width_original;
    private int height_original;
    private String direct_url;
    private String original_url;
    private String image_mjpeg;
    private boolean active;

    /**
     * Rebuilds an instance for CREATOR: reads the parent's part through super, then the own fields
     * in exactly the order writeToParcel wrote them.
     */
    protected Webcam(Parcel in) {
        super(in);
        original_url = in.readString();
        width_original = in.readInt();
        height_original = in.readInt();
        direct_url = in.readString();
        direct_interval = in.readInt();
        image_mjpeg = in.readString();
        active = in.readByte() != 0;
    }

    /**
     * Sets only the URL and interval fields; width_original, height_original and active keep their
     * defaults of 0 and false until they are parsed, set or read from a Parcel.
     */
    public Webcam(int webcamId, long lastDate, String title, String webcamUrl,
            String imageUrl, double longitude,
            double latitude, String daylightOriginalUrl, String originalUrl, String directUrl, int directInterval,
            long rbr, String thumbnailUrl, String imageMjpeg, String daylightThumbnailUrl) {
        super(webcamId, lastDate, title, webcamUrl, imageUrl, longitude, latitude, daylightOriginalUrl, rbr, thumbnailUrl, daylightThumbnailUrl);
        this.original_url = originalUrl;
        direct_url = directUrl;
        direct_interval = directInterval;
        image_mjpeg = imageMjpeg;
    }

    public Webcam() { }

    public int getWidth_daylightImage() {
        return IMAGEWIDTH;
    }

    /**
     * Scales the original height to the 420-pixel width with integer division, e.g. 1280x720 gives
     * 720 * 420 / 1280 = 236; a zero width, the default before any size is parsed, falls back to
     * 315 and avoids dividing by zero.
     */
    public int getHeight_daylightImage() {
        if (width_original == 0) {
            return IMAGEHEIGHT;
        } else {
            return height_original * IMAGEWIDTH / width_original;
        }
    }

    /**
     * True only when a non-empty MJPEG URL is stored, because getImage_mjpeg turns null into an
     * empty string.
     */
    public boolean getVideoAvailable() {
        return !"".equals(getImage_mjpeg());
    }

    public boolean getActive() {
        return this.active;
    }

    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    public void setOriginal_url(String original_url) {
        this.original_url = original_url;
    }

    public void setDirect_url(String direct_url) {
        this.direct_url = direct_url;
    }

    /**
     * Gives -1 whenever direct_url is null, whatever interval is stored, so a stored interval
     * counts only together with a direct URL.
     */
    public int getDirect_interval() {
        return (direct_url == null ? -1 : direct_interval);
    }

    public void setDirect_interval(int direct_interval) {
        this.direct_interval = direct_interval;
    }

    public String getImage_mjpeg() {
        if (image_mjpeg == null) {
            return "";
        }

        return image_mjpeg;
    }

    public void setImage_mjpeg(String image_mjpeg) {
        this.image_mjpeg = image_mjpeg;
    }

    public int getWidth_original() {
        return width_original;
    }

    public void setWidth_original(int width_original) {
        this.width_original = width_original;
    }

    public int getHeight_original() {
        return height_original;
    }

    public void setHeight_original(int height_original) {
        this.height_original = height_original;
    }

    // region Bundle process methods

    @Override
    public void readFromParcel(Parcel in) {
        // Refills an existing instance: the parent part is read first and the own fields follow in
        // writeToParcel's order, the same order the Parcel constructor uses.
        super.readFromParcel(in);
        original_url = in.readString();
        width_original = in.readInt();
        height_original = in.readInt();
        direct_url = in.readString();
        direct_interval = in.readInt();
        image_mjpeg = in.readString();
        active = in.readByte() != 0;
    }

    /**
     * Handles one start tag named name after the parent has seen it. A matching tag advances the
     * parser one event and stores the text only when that event is TEXT, so an empty element
     * leaves the field unchanged. Numeric tags go through Integer.parseInt, which throws
     * NumberFormatException on non-numeric text.
     */
    @Override
    public void parsiraj(String name, XmlPullParser parser, int depth) throws XmlPullParserException, IOException {
        super.parsiraj(name, parser, depth);

        if (name.equalsIgnoreCase(Webcam.ORIGINAL_URL)) {
            if (parser.next() == XmlPullParser.TEXT) {
                setOriginal_url(parser.getText());
            }
        } else if (name.equalsIgnoreCase(Webcam.DIRECT_URL)) {
            if (parser.next() == XmlPullParser.TEXT) {
                setDirect_url(parser.getText());
            }
        }

        // A second, separate chain; no tag here shares a name with the two URL tags above, so at
        // most one branch across both chains runs for a given element.
        if (name.equalsIgnoreCase(Webcam.IMAGE_MJPEG)) {
            if (parser.next() == XmlPullParser.TEXT) {
                setImage_mjpeg(parser.getText());
            }
        } else if (name.equalsIgnoreCase(Webcam.WIDTH_ORIGINAL)) {
            if (parser.next() == XmlPullParser.TEXT) {
                setWidth_original(Integer.parseInt(parser.getText()));
            }
        } else if (name.equalsIgnoreCase(Webcam.HEIGHT_ORIGINAL)) {
            if (parser.next() == XmlPullParser.TEXT) {
                setHeight_original(Integer.parseInt(parser.getText()));
            }
        } else if (name.equalsIgnoreCase(Webcam.DIRECT_INTERVAL)) {
            if (parser.next() == XmlPullParser.TEXT) {
                setDirect_interval(Integer.parseInt(parser.getText()));
            }
        } else if (name.equalsIgnoreCase(Webcam.ACTIVE)) {
            if (parser.next() == XmlPullParser.TEXT) {
                // Only the text 1 sets active; any other text, such as 0 or true, clears it.
                setActive(parser.getText().equalsIgnoreCase("1"));
            }
        } else if (name.equalsIgnoreCase(Webcam.DAYLIGHT_ORIGINAL_URL)) {
            if (parser.next() == XmlPullParser.TEXT) {
                setDaylight_original_url(parser.getText());
            }
        } else if (name.equalsIgnoreCase(Webcam.DAYLIGHT_THUMBNAIL_URL)) {
            if (parser.next() == XmlPullParser.TEXT) {
                setDaylightThumbnail_url(parser.getText());
            }
        } else if (name.equalsIgnoreCase(Webcam.THUMBNAIL_URL)) {
            if (parser.next() == XmlPullParser.TEXT) {
                setThumbnail_url(parser.getText());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the parent's part first, then the own fields, and writes active as one byte, 1 or
        // 0; the Parcel constructor and readFromParcel read back in this same order.
        super.writeToParcel(dest, flags);
        dest.writeString(original_url);
        dest.writeInt(width_original);
        dest.writeInt(height_original);
        dest.writeString(direct_url);
        dest.writeInt(direct_interval);
        dest.writeString(image_mjpeg);
        dest.writeByte((byte) (active ? 1 : 0));
    }

    /**
     * Lets Android rebuild a Webcam from a Parcel through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Webcam> CREATOR = new Parcelable.Creator<Webcam>() {
        @Override
        public Webcam createFromParcel(Parcel in) {
            return new Webcam(in);
        }

        @Override
        public Webcam[] newArray(int size) {
            return new Webcam[size];
        }
    };
    // endregion

}
