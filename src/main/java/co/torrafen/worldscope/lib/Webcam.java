/*
 * Extends the standard webcam record with stream details: original and direct image URLs, a
 * refresh interval, an MJPEG URL, the original size and an active flag. These are filled either
 * from XML elements or from a parcel. Parsing hands each element to WebcamStandard first and then
 * checks the names added here. Parcelling writes the inherited fields first and these after them,
 * so reads must follow the same order. This class offers setters only.
 */
package co.torrafen.worldscope.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Webcam extends WebcamStandard {
	
	public static final Parcelable.Creator CREATOR = new WebcamCreator();
	
	private String originalUrl;
	private String directUrl;
	private int directInterval;
	private String mjpegUrl;
	private int widthOriginal;
	private int heightOriginal;
	private boolean active;
	
	public void setOriginalUrl(final String url) {
		this.originalUrl = url;
	}
	public void setDirectUrl(final String url) {
		this.directUrl = url;
	}
	public void setDirectInterval(final int seconds) {
		this.directInterval = seconds;
	}
	public void setMjpegUrl(final String url) {
		this.mjpegUrl = url;
	}
	public void setWidthOriginal(final int width) {
		this.widthOriginal = width;
	}
	public void setHeightOriginal(final int height) {
		this.heightOriginal = height;
	}
	public void setActive(final boolean active) {
		this.active = active;
	}
	public Webcam() {
		super();
	}
	public Webcam(Parcel in) {
		// The no-argument super constructor is used so the parcel is read once, here, after all
		// field initialisers have run.
		super();
		readFromParcel(in);
	}
	
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		originalUrl = in.readString();
		widthOriginal = in.readInt();
		heightOriginal = in.readInt();
		directUrl = in.readString();
		directInterval = in.readInt();
		mjpegUrl = in.readString();
		// The flag travels as a one-element boolean array, so it is read back into an array of
		// that same length.
		boolean[] boolArray = new boolean[1];
		in.readBooleanArray(boolArray);
		active = boolArray[0];
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(originalUrl);
		dest.writeInt(widthOriginal);
		dest.writeInt(heightOriginal);
		dest.writeString(directUrl);
		dest.writeInt(directInterval);
		dest.writeString(mjpegUrl);
		dest.writeBooleanArray(new boolean[]{ active });
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void parseElement(String elementName, XmlPullParser xpp, int eventType)  throws IOException, XmlPullParserException {
		super.parseElement(elementName, xpp, eventType);
		
		// Each matched branch advances the parser one event and stores the value only when that
		// event is TEXT, so an empty element leaves the field unchanged. The element names are all
		// different, so at most one branch across the two chains below runs.
		if (elementName.equalsIgnoreCase("original_url")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setOriginalUrl(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("direct_url")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setDirectUrl(xpp.getText());
		}
		
		if (elementName.equalsIgnoreCase("mjpeg_url")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setMjpegUrl(xpp.getText());
		}
		else if (elementName.equalsIgnoreCase("width_original")) {
			// Non-numeric text makes Integer.parseInt throw NumberFormatException, which
			// propagates out of this method.
			if (xpp.next() == XmlPullParser.TEXT)
				setWidthOriginal(Integer.parseInt(xpp.getText()));
		}
		else if (elementName.equalsIgnoreCase("height_original")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setHeightOriginal(Integer.parseInt(xpp.getText()));
		}
		else if (elementName.equalsIgnoreCase("direct_interval")) {
			if (xpp.next() == XmlPullParser.TEXT)
				setDirectInterval(Integer.parseInt(xpp.getText()));
		}
		else if (elementName.equalsIgnoreCase("active")) {
			// Only the text 1 marks the camera active; 0, true or any other text gives false.
			if (xpp.next() == XmlPullParser.TEXT)
				setActive(xpp.getText().equalsIgnoreCase("1"));
		}
	}
}
