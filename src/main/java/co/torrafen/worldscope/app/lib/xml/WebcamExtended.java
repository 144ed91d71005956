/*
 * Extends WebcamStandard with original-image, direct-image, MJPEG and timelapse data. Simple XML
 * binds the annotated fields from a webcam element and ignores unknown children since strict is
 * false. parsiraj instead fills fields element by element after the parent has seen each one, and
 * the Parcel constructor restores what writeToParcel wrote. The Parcel layout puts the parent's
 * data first, then the own fields and last the nested Timelapse, so the constructor and
 * writeToParcel must keep that order. Getters add fallbacks: the direct URL falls back to the
 * original URL, a missing MJPEG URL reads as empty, and the display height comes from the original
 * size.
 */
package co.torrafen.worldscope.app.lib.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Root(strict = false, name = "webcam")
public class WebcamExtended extends WebcamStandard {

    /**
     * Public display size: a 420-pixel wide, 4:3 fallback frame used by getHeight_daylightImage.
     */
    public static final int IMAGEWIDTH = 420;
    public static final int IMAGEHEIGHT = 315;
    /**
     * Minimum original size for isHq, both bounds inclusive.
     */
    private static final int HQ_MIN_WIDTH = 800;
    private static final int HQ_MIN_HEIGHT = 600;

    private static final String ACTIVE = "active";
    private static final String DIRECT_INTERVAL = "direct_interval";
    private static final String DIRECT_URL = "direct_url";
    private static final String ORIGINAL_URL = "original_url";
    private static final String IMAGE_MJPEG = "mjpeg_url";
    private static final String WIDTH_ORIGINAL = "width_original";
    private static final String HEIGHT_ORIGINAL = "height_original";

    @Element(required = false)
    private int direct_interval;
    /**
     * Stored as an int rather than a boolean; getActive treats any non-zero value as true, e.g. an
     * XML value of 2.
     */
    @Element(required = false)
    private int active;
    @Element(required = false)
    private String direct_url;
    @Element(required = false)
    private String original_url;
    /**
     * Bound to the mjpeg_url element, the same name parsiraj matches.
     */
    @Element(name = IMAGE_MJPEG, required = false)
    private String image_mjpeg;
    @Element(required = false)
    Timelapse timelapse;
    private int width_original;
    private int height_original;

    /**
     * Reads the parent part through super, then the own fields in writeToParcel's order, and last
     * the Timelapse with its class's loader, which gives null when null was written.
     */
    protected WebcamExtended(Parcel in) {
        super(in);
        original_url = in.readString();
        width_original = in.readInt();
        height_original = in.readInt();
        direct_url = in.readString();
        direct_interval = in.readInt();
        image_mjpeg = in.readString();
        active = in.readInt();
        timelapse = in.readParcelable(Timelapse.class.getClassLoader());
    }

    /**
     * Sets only the URL and interval fields; the sizes, active and timelapse stay 0 or null.
     */
    public WebcamExtended(int webcamId, long lastDate, String title, String webcamUrl,
            String imageUrl, double longitude,
            double latitude, String daylightOriginalUrl, String originalUrl, String directUrl, int directInterval,
            long rbr, String thumbnailUrl, String imageMjpeg, String daylightThumbnailUrl) {
        super(webcamId, lastDate, title, webcamUrl, imageUrl, longitude, latitude, daylightOriginalUrl, rbr, thumbnailUrl, daylightThumbnailUrl);
        this.original_url = originalUrl;
        direct_url = directUrl;
        direct_interval = directInterval;
        image_mjpeg = imageMjpeg;
    }

    public WebcamExtended() { }

    public int getWidth_daylightImage() {
        return IMAGEWIDTH;
    }

    public String getOriginalSizeImage_url() {
        return original_url;
    }

    public void setOriginalSizeImage_url(String originalSizeImage_url) {
        this.original_url = originalSizeImage_url;
    }

    /**
     * Falls back to the original-size URL when no direct URL is set, and still returns null if
     * neither is set.
     */
    public String getDirect_url() {
        return (this.direct_url != null ? this.direct_url : getOriginalSizeImage_url());
    }

    public void setDirect_url(String direct_url) {
        this.direct_url = direct_url;
    }

    /**
     * Checks the field, not getDirect_url, so the interval is -1 whenever direct_url is null even
     * though getDirect_url then returns the original URL.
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
        } else {
            return image_mjpeg;
        }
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

    /**
     * Both original dimensions must reach the minimum: 1024x576 fails on height, while 800x600
     * passes.
     */
    public boolean isHq() {
        return height_original >= HQ_MIN_HEIGHT && width_original >= HQ_MIN_WIDTH;
    }

    /**
     * Scales the original height to the 420-pixel width with integer division, e.g. 640x480 gives
     * 480 * 420 / 640 = 315; a zero width, the default before a size is known, returns 315 and
     * avoids dividing by zero.
     */
    public int getHeight_daylightImage() {
        if (width_original == 0) {
            return IMAGEHEIGHT;
        } else {
            return height_original * IMAGEWIDTH / width_original;
        }
    }

    /**
     * True only for a non-empty MJPEG URL, since getImage_mjpeg maps null to an empty string.
     */
    public boolean getVideoAvailable() {
        return getImage_mjpeg() != null && !"".equals(getImage_mjpeg());
    }

    public boolean getActive() {
        return this.active != 0;
    }

    public void setActive(boolean isActive) {
        this.active = (isActive ? 1 : 0);
    }

    /**
     * Handles one start tag after the parent has handled it. A matching tag advances the parser
     * one event and stores the text only if that event is TEXT, so an empty element changes
     * nothing. Integer.parseInt throws NumberFormatException on non-numeric sizes or intervals.
     */
    @Override
    public void parsiraj(String name, XmlPullParser parser, int depth) throws XmlPullParserException, IOException {
        super.parsiraj(name, parser, depth);

        if (name.equalsIgnoreCase(WebcamExtended.ORIGINAL_URL)) {
            if (parser.next() == XmlPullParser.TEXT) {
                setOriginalSizeImage_url(parser.getText());
            }
        } else if (name.equalsIgnoreCase(WebcamExtended.DIRECT_URL)) {
            if (parser.next() == XmlPullParser.TEXT) {
                setDirect_url(parser.getText());
            }
        }

        // A separate chain; no tag here shares a name with the URL tags above, so at most one
        // branch runs per element.
        if (name.equalsIgnoreCase(WebcamExtended.IMAGE_MJPEG)) {
            if (parser.next() == XmlPullParser.TEXT) {
                setImage_mjpeg(parser.getText());
            }
        } else if (name.equalsIgnoreCase(WebcamExtended.WIDTH_ORIGINAL)) {
            if (parser.next() == XmlPullParser.TEXT) {
                setWidth_original(Integer.parseInt(parser.getText()));
            }
        } else if (name.equalsIgnoreCase(WebcamExtended.HEIGHT_ORIGINAL)) {
            if (parser.next() == XmlPullParser.TEXT) {
                setHeight_original(Integer.parseInt(parser.getText()));
            }
        } else if (name.equalsIgnoreCase(WebcamExtended.DIRECT_INTERVAL)) {
            if (parser.next() == XmlPullParser.TEXT) {
                setDirect_interval(Integer.parseInt(parser.getText()));
            }
        } else if (name.equalsIgnoreCase(WebcamExtended.ACTIVE)) {
            if (parser.next() == XmlPullParser.TEXT) {
                // Only the text 1 stores 1; any other text stores 0.
                setActive(parser.getText().equalsIgnoreCase("1"));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the parent part first, then the own fields with active as an int, then the
        // Timelapse, which writeParcelable also accepts when it is null.
        super.writeToParcel(dest, flags);
        dest.writeString(original_url);
        dest.writeInt(width_original);
        dest.writeInt(height_original);
        dest.writeString(direct_url);
        dest.writeInt(direct_interval);
        dest.writeString(image_mjpeg);
        dest.writeInt(active);
        dest.writeParcelable(timelapse, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a WebcamExtended from a Parcel through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<WebcamExtended> CREATOR = new Parcelable.Creator<WebcamExtended>() {
        @Override
        public WebcamExtended createFromParcel(Parcel in) {
            return new WebcamExtended(in);
        }

        @Override
        public WebcamExtended[] newArray(int size) {
            return new WebcamExtended[size];
        }
    };

    /**
     * Timelapse details bound by Simple XML from a nested element, ignoring unknown children;
     * every field is optional and stays 0 or null when absent.
     */
    @Root(strict = false)
    public static class Timelapse implements Parcelable {
        @Element(required = false)
        protected int available;
        @Element(required = false)
        protected String format_mp4;
        @Element(required = false)
        protected String format_webm;
        @Element(required = false)
        protected String link_day;
        @Element(required = false)
        protected String link_month;
        @Element(required = false)
        protected String link_embed_day;

        public Timelapse() { }

        /**
         * Reads the six fields in the same order writeToParcel writes them.
         */
        protected Timelapse(Parcel in) {
            available = in.readInt();
            format_mp4 = in.readString();
            format_webm = in.readString();
            link_day = in.readString();
            link_month = in.readString();
            link_embed_day = in.readString();
        }

        public int getAvailable() {
            return available;
        }

        public String getFormat_mp4() {
            return format_mp4;
        }

        public String getFormat_webm() {
            return format_webm;
        }

        public String getLink_day() {
            return link_day;
        }

        public String getLink_month() {
            return link_month;
        }

        public String getLink_embed_day() {
            return link_embed_day;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(available);
            dest.writeString(format_mp4);
            dest.writeString(format_webm);
            dest.writeString(link_day);
            dest.writeString(link_month);
            dest.writeString(link_embed_day);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Timelapse> CREATOR = new Parcelable.Creator<Timelapse>() {
            @Override
            public Timelapse createFromParcel(Parcel in) {
                return new Timelapse(in);
            }

            @Override
            public Timelapse[] newArray(int size) {
                return new Timelapse[size];
            }
        };
    }
}
