package co.torrafen.worldscope.app.lib;

import android.net.Uri;
import android.util.Xml;

import co.torrafen.worldscope.app.WorldscopeApplicationBase;
import co.torrafen.worldscope.app.WorldscopePreferences;
import co.torrafen.worldscope.app.lib.xml.WebcamStandard;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the webcam details XML one webcam at a time. Requests:
 * {base}?method=wct.webcams.{get_details_multiple|list_popular|list_random}&devid=KEY
 * [&webcamids=ID,ID,...]&page=P&per_page=N&format=xml (page 0 reads as page 1). Answer:
 * <wct_response status="ok"><method>..</method><webcams><count>N</count><page>P</page>
 * <per_page>N</per_page><webcam>..</webcam>..</webcams></wct_response>, each webcam holding the
 * tags that WebcamStandard.parsiraj and WebcamExtended.parsiraj read, plus daylight_original_url.
 * A status="fail" answer carries <error><code/><description/></error>.
 */
public class WebcamReader {

    private static final String WEBCAM = "webcam";
    private static final String DAYLIGHT_ORIGINAL_URL = "daylight_original_url";

    private final InputStream input;
    private final XmlPullParser parser;
    private int currentPage = 1;
    // True when the constructor stopped on the first <webcam> start tag.
    private boolean atWebcam = false;
    private boolean atEnd = false;

    public static String getUri_list_random(String apiKey, int page, int perPage) {
        return uri("wct.webcams.list_random", apiKey, page, perPage, null);
    }

    public static String getUri_list_popular(String apiKey, int page) {
        return uri("wct.webcams.list_popular", apiKey, page, 50, null);
    }

    public static String getUri_get_details_multiple(String apiKey, int page, String webcamIds) {
        return uri("wct.webcams.get_details_multiple", apiKey, page, 50, webcamIds);
    }

    private static String uri(String method, String apiKey, int page, int perPage, String webcamIds) {
        return WorldscopePreferences.getInstance(WorldscopeApplicationBase.getInstance()).getWebcamDetailsBase()
                + "?method=" + method + "&devid=" + Uri.encode(apiKey)
                + (webcamIds != null ? "&webcamids=" + Uri.encode(webcamIds, ",") : "")
                + "&page=" + page + "&per_page=" + perPage + "&format=xml";
    }

    /** Reads the header up to the first webcam; a fail answer throws IOException with its description. */
    public WebcamReader(InputStream input) throws XmlPullParserException, IOException {
        this.input = input;
        parser = Xml.newPullParser();
        parser.setInput(input, null);
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("wct_response") && "fail".equals(parser.getAttributeValue(null, "status"))) {
                String description = "webcam details request failed";
                while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG && parser.getName().equals("description")) {
                        description = parser.nextText();
                        break;
                    }
                }
                throw new IOException(description);
            } else if (name.equals("page")) {
                currentPage = Integer.parseInt(parser.nextText().trim());
            } else if (name.equals(WEBCAM)) {
                atWebcam = true;
                return;
            }
        }
        atEnd = true;
    }

    /** The page number the answer gives (1-based). */
    public int getCurrentPage() {
        return currentPage;
    }

    /** Fills webcam from the next <webcam> element and returns it, or returns null at the end. */
    public WebcamStandard getNext(WebcamStandard webcam) throws XmlPullParserException, IOException {
        if (atEnd) {
            return null;
        }
        int event;
        if (!atWebcam) {
            do {
                event = parser.next();
            } while (event != XmlPullParser.END_DOCUMENT && !(event == XmlPullParser.START_TAG && parser.getName().equals(WEBCAM)));
            if (event == XmlPullParser.END_DOCUMENT) {
                atEnd = true;
                return null;
            }
        }
        atWebcam = false;
        int depth = parser.getDepth();
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.END_TAG && parser.getDepth() == depth && parser.getName().equals(WEBCAM)) {
                return webcam;
            }
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // WebcamExtended.parsiraj does not read the daylight picture, so it is read here.
                if (name.equalsIgnoreCase(DAYLIGHT_ORIGINAL_URL)) {
                    if (parser.next() == XmlPullParser.TEXT) {
                        webcam.setDaylight_original_url(parser.getText());
                    }
                } else {
                    webcam.parsiraj(name, parser, parser.getDepth());
                }
            }
        }
        // A document cut off inside a webcam ends the list.
        atEnd = true;
        return null;
    }

    public void close() {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            // nothing to do: the stream is gone either way
        }
    }
}
