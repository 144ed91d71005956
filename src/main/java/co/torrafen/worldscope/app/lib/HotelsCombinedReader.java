/*
 * Builds a signed request URL for a nearby-hotels query and streams Hotel objects out of the XML
 * response with a pull parser. The constructor binds the parser to the stream. Each getNext call
 * resumes at the parser's current event, fills a Hotel from the child tags it meets, and returns
 * it at the closing hotel tag, leaving the parser one event past that tag. The parser's position
 * is the only state carried between calls, so each call builds on where the last one stopped.
 */
package co.torrafen.worldscope.app.lib;

import co.torrafen.worldscope.app.lib.Util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HotelsCombinedReader {

    XmlPullParserFactory factory;
    XmlPullParser parser;
    InputStream input;

    public HotelsCombinedReader(InputStream is) throws XmlPullParserException {
        this.factory = XmlPullParserFactory.newInstance();
        this.parser = this.factory.newPullParser();
        // A null encoding lets the parser detect the encoding from the stream itself; the stream
        // is kept so close can release it.
        this.parser.setInput(is, null);
        this.input = is;
    }

    /**
     * Parsing never closes the stream, so the owner must call this; an IOException on close is
     * ignored.
     */
    public void close() {
        if (this.input != null) {
            try
            {
                this.input.close();
            } catch (IOException e) {
            }
        }
    }

    public static String getUri(String apikey, double latitude, double longitude, String currency, String sort)
    {
        // Locale.US forces a dot as decimal separator whatever the device locale, and %f prints
        // six decimals, so latitude 48.2 becomes "48.200000"; currency and sort are inserted as
        // given.
        String preSign = String.format(
            Locale.US,
            "method=hotels_nearby&lat=%f&lon=%f&currency=%s&sort=%s",
            latitude, longitude, currency, sort
        );
        // The signature is the MD5 of the key followed by this exact query string, so preSign must
        // stay unchanged between signing and appending; the key itself does not appear in the URL.
        String signature = String.format("&signature=%s", Util.getMd5(apikey+preSign));
        return "http://hotels-api.example/rest.aspx?" + preSign + signature;
    }

    public Hotel getNext() throws XmlPullParserException, IOException{
        // Starts from the current event rather than calling next first, because the previous call
        // already moved one event past the closing hotel tag.
        int eventType = this.parser.getEventType();
        Hotel entry = null;
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            String name = null;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = this.parser.getName();
                    try {
                        if (name.equalsIgnoreCase("hotel")){
                            // Opening a hotel tag starts a new Hotel; the field tags that follow
                            // set values on it.
                            entry = new Hotel();
                        } else if (name.equalsIgnoreCase("HotelID")) {
                            // Advancing here consumes the field's text, and the loop's own next
                            // then reaches the field's end tag; for an empty element the event
                            // consumed is that end tag, and the field stays unset.
                            if (this.parser.next() == XmlPullParser.TEXT)
                            {
                                String text = this.parser.getText();
                                if (text != "")
                                {
                                    // Text such as "12x" throws NumberFormatException, which is
                                    // caught below.
                                    entry.setHotelID(Integer.parseInt(text));
                                }
                            }
                        } else if (name.equalsIgnoreCase("HotelName")) {
                            if (this.parser.next() == XmlPullParser.TEXT)
                            {
                                String text = this.parser.getText();
                                entry.setHotelName(text);
                            }
                        } else if (name.equalsIgnoreCase("HotelFileName")) {
                            if (this.parser.next() == XmlPullParser.TEXT)
                            {
                                String text = this.parser.getText();
                                entry.setHotelFileName(text);
                            }
                        } else if (name.equalsIgnoreCase("ImageId")) {
                            if (this.parser.next() == XmlPullParser.TEXT)
                            {
                                String text = this.parser.getText();
                                // No empty-text check here, so text that does not parse as an
                                // integer is handled only by the catch below.
                                entry.setImageId(Integer.parseInt(text));
                            }
                        } else if (name.equalsIgnoreCase("CityID")) {
                            if (this.parser.next() == XmlPullParser.TEXT)
                            {
                                String text = this.parser.getText();
                                if (text != "")
                                {
                                    entry.setCityID(Integer.parseInt(text));
                                }
                            }
                        } else if (name.equalsIgnoreCase("CityName")) {
                            if (this.parser.next() == XmlPullParser.TEXT)
                            {
                                String text = this.parser.getText();
                                entry.setCityName(text);
                            }
                        } else if (name.equalsIgnoreCase("CountryCode")) {
                            if (this.parser.next() == XmlPullParser.TEXT)
                            {
                                String text = this.parser.getText();
                                entry.setCountryCode(text);
                            }
                        } else if (name.equalsIgnoreCase("LowRateLocale")) {
                            if (this.parser.next() == XmlPullParser.TEXT)
                            {
                                String text = this.parser.getText();
                                if (text != "")
                                {
                                    // Double.parseDouble accepts forms such as "1e3", so "1e3"
                                    // sets a rate of 1000.0.
                                    entry.setLowRate(Double.parseDouble(text));
                                }
                            }
                        } else if (name.equalsIgnoreCase("CurrencyCodeLocale")) {
                            if (this.parser.next() == XmlPullParser.TEXT)
                            {
                                String text = this.parser.getText();
                                entry.setCurrencyCode(text);
                            }
                        } else if (name.equalsIgnoreCase("StarRating")) {
                            if (this.parser.next() == XmlPullParser.TEXT)
                            {
                                String text = this.parser.getText();
                                if (text != "")
                                {
                                    entry.setStarRating(Float.parseFloat(text));
                                }
                            }
                        } else if (name.equalsIgnoreCase("Address")) {
                            if (this.parser.next() == XmlPullParser.TEXT)
                            {
                                String text = this.parser.getText();
                                entry.setAddress(text);
                            }
                        } else if (name.equalsIgnoreCase("Latitude")) {
                            if (this.parser.next() == XmlPullParser.TEXT)
                            {
                                String text = this.parser.getText();
                                if (text != "")
                                {
                                    entry.setLatitude(Double.parseDouble(text));
                                }
                            }
                        } else if (name.equalsIgnoreCase("Longitude")) {
                            if (this.parser.next() == XmlPullParser.TEXT)
                            {
                                String text = this.parser.getText();
                                if (text != "")
                                {
                                    entry.setLongitude(Double.parseDouble(text));
                                }
                            }
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        // no-op
                    }
                    break;

                case XmlPullParser.END_TAG:
                    name = this.parser.getName();
                    if (name.equalsIgnoreCase("hotel"))
                    {
                        // Without this step the next call would start on this same end tag with
                        // entry null and return null at once, ending the caller's loop after the
                        // first hotel.
                        this.parser.next();
                        return entry;
                    }
                    break;
            }

            eventType = this.parser.next();
        }

        // At document end the call returns the Hotel being built, or null when no hotel tag was
        // open; that null is what ends HotellistLoader's loop.
        this.parser.next();
        return entry;
    }
}
