/*
 * Holds one hotel's listing data (rank, contact details, rating, position, price level) and moves
 * it across Android parcels. readFromParcel and writeToParcel handle the fields in the same order,
 * and that shared order is what lets a parcel round trip restore each value.
 */
package co.torrafen.worldscope.lib;

import android.os.Parcel;
import android.os.Parcelable;

public class Hotel implements Parcelable {
	
	public static final Parcelable.Creator CREATOR = new HotelCreator();
	
	private int rank;
	private String name;
	private String address;
	private int stars;
	private String phone;
	private float rating;
	private double latitude;
	private double longitude;
	private String website;
	private String imageUrl;
	private double priceLevel;
	/**
	 * Stays 0 unless a parcel read sets it; nothing else in this class assigns it.
	 */
	private int type = 0;
	
	public Hotel() {
		// basic constructor
	}
	public Hotel(Parcel in) {
		readFromParcel(in);
	}
	
	public void readFromParcel(Parcel in) {
		rank = in.readInt();
		name = in.readString();
		address = in.readString();
		stars = in.readInt();
		phone = in.readString();
		rating = in.readFloat();
		latitude = in.readDouble();
		longitude = in.readDouble();
		// type sits between longitude and website in the parcel, not in declaration order, and
		// writeToParcel puts it in the same position.
		type = in.readInt();
		website = in.readString();
		imageUrl = in.readString();
		priceLevel = in.readDouble();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(rank);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeInt(stars);
		dest.writeString(phone);
		dest.writeFloat(rating);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(type);
		dest.writeString(website);
		dest.writeString(imageUrl);
		dest.writeDouble(priceLevel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
