/*
 * Parses an XML weather response with a pull parser in one forward pass. read() checks for a data
 * root, copies nearest-area names into strings, and then builds a WeatherCurrent from the
 * current_condition section. Each later getNext() call returns one WeatherForecast from the next
 * weather section. All these calls share one parser position, so they must run in this order on
 * the same stream. Numeric or time text that fails to parse is skipped tag by tag, leaving that
 * field at its prior value.
 */
package co.torrafen.worldscope.app.lib.Weather;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import co.torrafen.worldscope.app.WorldscopeApplicationBase;
import co.torrafen.worldscope.app.WorldscopePreferences;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WeatherReader {
	/**
	 * Both are created by read(), and getNext() continues with this same parser, so read() must
	 * run before getNext().
	 */
	XmlPullParserFactory factory;
	XmlPullParser parser;
	/**
	 * Null until read() meets a current_condition start tag; getCurrent() returns it as is.
	 */
	WeatherCurrent current = null;
	
	/**
	 * The three area strings start empty and stay empty when their tag never appears before
	 * nearest_area closes.
	 */
	String nearestAreaName = "";
	public String getNearestAreaName(){
		return nearestAreaName;
	}
	
	String nearestAreaCountry = "";
	public String getNearestAreaCountry(){
		return nearestAreaCountry;
	}
	
	String nearestAreaRegion = "";
	public String getNearestAreaRegion(){
		return nearestAreaRegion;
	}
	
	/**
	 * Parsed by read() and closed by close(); this class never opens a stream itself.
	 */
	InputStream input;
	
	public WeatherReader(InputStream input){
		this.input = input;
	}
	
	/**
	 * Builds the request URL from the weather base in the app preferences plus fixed query
	 * parameters: location included, JSON format, five days, the key, and q as latitude,longitude
	 * in Float.toString form, so 51.5f and -0.12f give q=51.5,-0.12. A null apiKey is replaced by
	 * a fixed literal text.
	 */
	public static CharSequence getUrl(float latitude, float longitude, String apiKey, String date){
		StringBuffer sb = new StringBuffer();
		sb.append(WorldscopePreferences.getInstance(WorldscopeApplicationBase.getInstance()).getWeatherBase() + "/weather.ashx?includelocation=yes");
		sb.append("&format=json");
		sb.append("&num_of_days=5");
		sb.append("&key="+(apiKey != null ? apiKey : "YOUR_API_KEY"));
		sb.append("&q="+latitude+","+longitude);
		return sb.toString();
	}
	
	public WeatherCurrent getCurrent(){
		return current;
	}
	
	/**
	 * Returns true only when both section readers find their closing tags. Each stops on its
	 * closing tag without moving past it, so the next scan starts where the last ended and
	 * getNext() continues from the end of current_condition. A current_condition placed before
	 * nearest_area would be passed over by the first scan, and read() would then return false.
	 */
	public boolean read() throws XmlPullParserException, IOException{
		factory = XmlPullParserFactory.newInstance();
		parser = factory.newPullParser();
		// A null encoding makes the parser detect the encoding from the stream itself.
		parser.setInput(input, null);
		// Moves from the document start to the first element event. Its name must be data in any
		// letter case; anything else, including an event with no name, raises IOException with a
		// fixed message.
		parser.next();
		String name = parser.getName();
		if(name == null || !name.equalsIgnoreCase("data")){
			throw new IOException("Sorry, weather data server is currently offline.");
		}
			
		boolean b=false;
		b = readNearestArea();
		if(b) {
			return readCurrentCondition();
		}
		return false;
	}
	
	/**
	 * Scans forward from the current event and copies the text of areaName, country and region
	 * elements into the fields; if a tag repeats, the last text wins. Returns true on the
	 * nearest_area end tag, leaving the parser on it, or false at the document end.
	 */
	private boolean readNearestArea() throws XmlPullParserException, IOException{
		boolean done=false;
		int eventType = parser.getEventType();
		while(!done && eventType != XmlPullParser.END_DOCUMENT){
			if(eventType == XmlPullParser.END_TAG){
				if(parser.getName().equalsIgnoreCase("nearest_area")){
					done=true;
					return true;
				}
			}
			if(eventType == XmlPullParser.START_TAG){
				try{
					String name = parser.getName();
					if(name.equalsIgnoreCase("nearest_area")){
						
					}
					else if(name.equalsIgnoreCase("areaName")){
						// This next() consumes the event after the start tag, and only a TEXT
						// event is stored. An empty element, whose next event is its own end tag,
						// leaves the field unchanged, and the loop's next() then moves past the
						// consumed event.
						if(parser.next() == XmlPullParser.TEXT){
							nearestAreaName = parser.getText();
						}
					}
					else if(name.equalsIgnoreCase("country")){
						if(parser.next() == XmlPullParser.TEXT){
							nearestAreaCountry = parser.getText();
						}
					}
					else if(name.equalsIgnoreCase("region")){
						if(parser.next() == XmlPullParser.TEXT){
							nearestAreaRegion = parser.getText();
						}
					}
				}
				catch(NumberFormatException e){
					// malformed values are skipped
				}
			}
			eventType = parser.next();
		}		
		return false;
	}
	
	/**
	 * Same scan pattern as readNearestArea, starting from the nearest_area end tag: a
	 * current_condition start tag creates a fresh WeatherCurrent, and each recognised child's text
	 * is parsed into it. Returns true on the current_condition end tag, leaving the parser there,
	 * or false at the document end.
	 */
	private boolean readCurrentCondition() throws XmlPullParserException, IOException{
		boolean done=false;
		int eventType = parser.getEventType();
		while(!done && eventType != XmlPullParser.END_DOCUMENT){
			if(eventType == XmlPullParser.END_TAG){
				if(parser.getName().equalsIgnoreCase("current_condition")){
					done=true;
					return true;
				}
			}
			if(eventType == XmlPullParser.START_TAG){
				try{
					String name = parser.getName();
					if(name.equalsIgnoreCase("current_condition")){
						current = new WeatherCurrent();
					}
					else if(name.equalsIgnoreCase("observation_time")){
						if(parser.next() == XmlPullParser.TEXT){
							// This pattern has no date, so the result is a time of day on the
							// epoch's first day. Locale.US lets "AM" and "PM" parse on any device
							// locale.
							SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
							// SimpleDateFormat uses the default time zone, so the stored
							// milliseconds depend on the device; in UTC, 01:30 PM gives 13.5 ×
							// 3,600,000 = 48,600,000. Text that does not match throws
							// ParseException, which is caught, and the time stays 0.
							long time = sdf.parse(parser.getText()).getTime();
							current.setObservation_time(time);
						}
					}
					else if(name.equalsIgnoreCase("temp_C")){
						if(parser.next() == XmlPullParser.TEXT){
							// Byte.parseByte rejects any decimal point and any value outside -128
							// to 127; a text of 130 throws NumberFormatException, which is caught,
							// so the field keeps its previous value.
							current.setTemp_C(Byte.parseByte(parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("temp_F")){
						if(parser.next() == XmlPullParser.TEXT){
							current.setTemp_F(Byte.parseByte(parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("weatherCode")){
						if(parser.next() == XmlPullParser.TEXT){
							current.setWeatherCode(Short.parseShort(parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("weatherIconUrl")){
						if(parser.next() == XmlPullParser.TEXT){
							current.setWeatherIconUrl(parser.getText());
						}
					}
					else if(name.equalsIgnoreCase("weatherDesc")){
						if(parser.next() == XmlPullParser.TEXT){
							current.setWeatherDesc((parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("windspeedMiles")){
						if(parser.next() == XmlPullParser.TEXT){
							current.setWindspeedMiles(Byte.parseByte(parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("windspeedKmph")){
						if(parser.next() == XmlPullParser.TEXT){
							current.setWindspeedKmph(Byte.parseByte(parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("winddirDegree")){
						if(parser.next() == XmlPullParser.TEXT){
							current.setWinddirDegree(Short.parseShort(parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("winddir16Point")){
						if(parser.next() == XmlPullParser.TEXT){
							current.setWinddir16Point(parser.getText());
						}
					}
					else if(name.equalsIgnoreCase("precipMM")){
						if(parser.next() == XmlPullParser.TEXT){
							current.setPrecipMM(Float.parseFloat(parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("humidity")){
						if(parser.next() == XmlPullParser.TEXT){
							current.setHumidity(Byte.parseByte(parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("visibility")){
						if(parser.next() == XmlPullParser.TEXT){
							current.setVisibility(Byte.parseByte(parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("pressure")){
						if(parser.next() == XmlPullParser.TEXT){
							// Pressure is parsed as a short, which fits values up to 32767.
							current.setPressure(Short.parseShort(parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("cloudcover")){
						if(parser.next() == XmlPullParser.TEXT){
							current.setCloudcover(Byte.parseByte(parser.getText()));
						}
					}
				}
				catch(NumberFormatException e){
				}
				catch(ParseException e){
				}
			}
			// Runs after every event, including one whose value failed to parse, so a single bad
			// field never stops the scan.
			eventType = parser.next();
		}
		return false;
	}
	
	/**
	 * Closes the stream if one was given; an IOException on close is ignored, so close() never
	 * throws.
	 */
	public void close()	{
		if(input!=null)
			try {
				input.close();
			} catch (IOException e) {

			}
	}
	
	/**
	 * Scans from the current event. A weather start tag creates a new WeatherForecast, and known
	 * child tags fill it. On the weather end tag it advances one more event, so the following call
	 * starts after this day. If the document ends first, it still advances once and returns what
	 * it has, which is null when no weather start tag was seen.
	 */
	public WeatherForecast getNext() throws XmlPullParserException, IOException{
		boolean done=false;
		WeatherForecast wf=null;
		int eventType = parser.getEventType();
		while(!done && eventType != XmlPullParser.END_DOCUMENT){
			if(eventType == XmlPullParser.END_TAG){
				if(parser.getName().equalsIgnoreCase("weather")){
					done=true;
					parser.next();
					return wf;
				}
			}
			if(eventType == XmlPullParser.START_TAG){
				try{
					String name = parser.getName();
					if(name.equalsIgnoreCase("weather")){
						wf = new WeatherForecast();
					}
					else if(name.equalsIgnoreCase("date")){
						// The text is read before the event type is checked, but it is used only
						// on a TEXT event. The year-month-day pattern is parsed in the default
						// time zone, so the stored value is that day's local midnight in
						// milliseconds.
						int nextTag = parser.next();
						SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
						String text = parser.getText();
						if(nextTag == XmlPullParser.TEXT){
							wf.setDate(dateformat.parse(text).getTime());
						}
					}
					else if(name.equalsIgnoreCase("tempMaxC")){
						if(parser.next() == XmlPullParser.TEXT){
							wf.setTempMaxC(Byte.parseByte(parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("tempMaxF")){
						if(parser.next() == XmlPullParser.TEXT){
							wf.setTempMaxF(Byte.parseByte(parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("tempMinC")){
						if(parser.next() == XmlPullParser.TEXT){
							wf.setTempMinC(Byte.parseByte(parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("tempMinF")){
						if(parser.next() == XmlPullParser.TEXT){
							wf.setTempMinF(Byte.parseByte(parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("windspeedMiles")){
						if(parser.next() == XmlPullParser.TEXT){
							wf.setWindspeedMiles(Byte.parseByte(parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("windspeedKmph")){
						if(parser.next() == XmlPullParser.TEXT){
							wf.setWindspeedKmph(Byte.parseByte(parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("winddir16Point")){
						if(parser.next() == XmlPullParser.TEXT){
							wf.setWinddir16Point((parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("winddirDegree")){
						if(parser.next() == XmlPullParser.TEXT){
							wf.setWinddirDegree(Short.parseShort(parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("weatherCode")){
						if(parser.next() == XmlPullParser.TEXT){
							wf.setWeatherCode(Short.parseShort(parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("weatherIconUrl")){
						if(parser.next() == XmlPullParser.TEXT){
							wf.setWeatherIconUrl((parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("weatherDesc")){
						if(parser.next() == XmlPullParser.TEXT){
							wf.setWeatherDesc((parser.getText()));
						}
					}
					else if(name.equalsIgnoreCase("precipMM")){
						if(parser.next() == XmlPullParser.TEXT){
							wf.setPrecipMM(Float.parseFloat(parser.getText()));
						}
					}
				}
				catch(NumberFormatException e){
				}
				catch(ParseException e){
				}
			}
			
			
			eventType = parser.next();
		}
		parser.next();
		return wf;
	}
}
