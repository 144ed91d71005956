/*
 * Carries one hotel's listing data between Android components as a Parcelable, and builds web,
 * image and thumbnail URLs from its ids. Fields are filled by the full constructor, by the
 * setters, or by readFromParcel. writeToParcel and readFromParcel must keep the same order of
 * twelve fields. cityName is in neither, so after a parcel round trip it comes back null. CREATOR
 * rebuilds instances through the Parcel constructor.
 */
package co.torrafen.worldscope.app.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URLEncoder;

public class Hotel implements Parcelable {
    private int hotelId;
    private String hotelFileName;
    private String hotelName;
    private int cityId;
    private String countryCode;
    private float starRating;
    private double latitude;
    private double longitude;
    private double lowRate;

    /**
     * 0 means no image. hasImage tests for > 0, so a negative id also counts as no image.
     */
    private int imageId = 0;
    private String address;
    private String currencyCode;
    private String cityName;


    public Hotel() {
        super();
    }

    /**
     * Sets every field except cityName, which stays null until setCityName is called.
     */
    public Hotel(int hotelId, String fileName, String name, int cityId, String countryCode, float starRating, double latitude, double longitude, int imageId, String address, String currencyCode, double lowRate) {
        super();
        this.hotelId = hotelId;
        this.hotelFileName = fileName;
        this.hotelName = name;
        this.cityId = cityId;
        this.countryCode = countryCode;
        this.starRating = starRating;
        this.latitude = latitude;
        this.longitude = longitude;
        this.imageId = imageId;
        this.address = address;
        this.currencyCode = currencyCode;
        this.lowRate = lowRate;
    }

    /**
     * Used by CREATOR. It reads the fields in the order writeToParcel wrote them.
     */
    public Hotel(Parcel in) {
        super();
        readFromParcel(in);
    }

    /**
     * Builds a relative search path from the city, hotel and affiliate ids and URL-encodes it once
     * into returnPath. It encodes it again when placing it in the outer URL, so the parameter
     * carries a doubly encoded value; for example, '?' becomes %3F and then %253F. The
     * currencyCode argument is used, not the field of the same name.
     */
    public String getMobileInfoUrl(String language, String currencyCode)
    {
        String returnPath = String.format("/Mobile/Search/Results?cityId=%d&languageCode=%s&currencyCode=%s&hotelId=%d&a_aid=%s&&mobile=1", getCityID(), language, currencyCode, getHotelID(), "YOUR_AFFILIATE_ID");
        returnPath = URLEncoder.encode(returnPath);
        return String.format("http://www.hotelscombined.com/Hotel.aspx?fileName=%s&returnPath=%s&languageCode=%s&currencyCode=%s&a_aid=%s&Mobile=1", getHotelFileName(), URLEncoder.encode(returnPath), language, currencyCode, "YOUR_AFFILIATE_ID");
    }

    public boolean hasImage() {
        return imageId > 0;
    }

    public int getHotelID() {
        return hotelId;
    }

    public void setHotelID(int hotelId) {
        this.hotelId = hotelId;
    }

    public String getHotelFileName() {
        return hotelFileName;
    }

    public void setHotelFileName(String hotelFileName) {
        this.hotelFileName = hotelFileName;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public int getCityID() {
        return cityId;
    }

    public void setCityID(int cityId) {
        this.cityId = cityId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public float getStarRating() {
        return starRating;
    }

    public void setStarRating(float starRating) {
        this.starRating = starRating;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public double getLowRate() {
        return lowRate;
    }

    public void setLowRate(double lowRate) {
        this.lowRate = lowRate;
    }

    public String getImageUrl() {
        // Unlike getThumbnailUrl, this does not check hasImage, so imageId 0 still gives a URL
        // ending in HI0.jpg.
        return String.format("http://media.hotelscombined.com/HI%d.jpg", imageId);
    }

    public String getThumbnailUrl() {
        // Returns null when there is no image; imageId 1234 gives a URL ending in HT1234.jpg.
        if (hasImage())
            return String.format("http://media.hotelscombined.com/HT%d.jpg", imageId);

        return null;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Parcel values carry no names, so this order must match writeToParcel field for field.
     * cityName is not read.
     */
    public void readFromParcel(Parcel in) {
        hotelId = in.readInt();
        hotelFileName = in.readString();
        hotelName = in.readString();
        cityId = in.readInt();
        countryCode = in.readString();
        starRating = in.readFloat();
        latitude = in.readDouble();
        longitude = in.readDouble();
        imageId = in.readInt();
        address = in.readString();
        currencyCode = in.readString();
        lowRate = in.readDouble();
    }

    /**
     * The Parcelable contract requires a public static field with this exact name.
     */
    public static final Parcelable.Creator<Hotel> CREATOR = new Parcelable.Creator<Hotel>() {

        @Override
        public Hotel createFromParcel(Parcel in) {
            return new Hotel(in);
        }

        @Override
        public Hotel[] newArray(int size) {
            return new Hotel[size];
        }

    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here sets the layout that readFromParcel expects.
        out.writeInt(hotelId);
        out.writeString(hotelFileName);
        out.writeString(hotelName);
        out.writeInt(cityId);
        out.writeString(countryCode);
        out.writeFloat(starRating);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeInt(imageId);
        out.writeString(address);
        out.writeString(currencyCode);
        out.writeDouble(lowRate);
    }
}
