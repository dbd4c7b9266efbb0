/*
 * Holds one news site as a row of the ORMLite "sites" table, and can also be passed between
 * Android components as a Parcelable or exported as JSON. The string constants double as column
 * names and JSON keys. Boolean flags are stored as 0/1 ints, and isFavourite() treats only 1 as
 * true. Neither the parcel form nor the JSON form carries updateDate or deleteFlag, so after a
 * parcel round trip those come back as null and 0.
 */
package com.ralnelor.market.diarios.core.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "sites")
public class Sites implements IEntity, Parcelable {

	public static final String ID_SITE = "idSite";
	public static final String ID_GROUP = "idGroup";
	public static final String SHORTTEXT = "shortText";
	public static final String LONGTEXT = "longText";
	public static final String URL = "URL";
	public static final String UPDATE_DATE = "updateDate";
	public static final String DELETEFLAG = "deleteFlag";
	public static final String IS_FAVOURITE = "isFavourite";
	public static final String ID_COUNTRY = "idCountry";
	public static final String ICON_COLOR = "iconColor";
	public static final String ICON_TEXT = "iconText";
	
	public static final String GROUP_NAME = "groupName";
	
	public static final String COUNTRY_NAME = "countryName";
	
	
	/**
	 * Primary key of the table, and the only field that equals and hashCode look at.
	 */
	@DatabaseField(columnName = ID_SITE, id = true)
	private int idSite;
	
	@DatabaseField(columnName = ID_GROUP, canBeNull = false)
	private int idGroup;
	
	@DatabaseField(columnName = ID_COUNTRY, canBeNull = false)
	private int idCountry;
	
	@DatabaseField(columnName = SHORTTEXT, canBeNull = false)
	private String shortText;
	
	@DatabaseField(columnName = LONGTEXT, canBeNull = true)
	private String longText;
	
	@DatabaseField(columnName = GROUP_NAME, canBeNull = true)
	private String groupName;
	
	@DatabaseField(columnName = URL, canBeNull = false)
	private String url;
	
	@DatabaseField(columnName = UPDATE_DATE)
	private Date updateDate;
	
	/**
	 * The full constructor stores 1 for true and 0 for false.
	 */
	@DatabaseField(columnName = DELETEFLAG, canBeNull = false)
	private int deleteFlag;
	
	/**
	 * setFavourite stores any int exactly as given, and only the value 1 reads as favourite.
	 */
	@DatabaseField(columnName = IS_FAVOURITE, canBeNull = false)
	private int isFavourite;
	
	/**
	 * countryName, iconText and iconColor may be null; the adapters then fall back to the bundled
	 * per-country resource arrays.
	 */
	@DatabaseField(columnName = COUNTRY_NAME)
	private String countryName;
	
	@DatabaseField(columnName = ICON_TEXT)
	private String iconText;
	
	@DatabaseField(columnName = ICON_COLOR)
	private String iconColor;
	
	public int getIdSite() {
		
		return this.idSite;
	}
	
	public int getIdGroup() {
		
		return this.idGroup;
	}
	public String getURL(){
		return this.url;
	}
	
	public String getIconText(){
		return iconText;
	}
	
	public String getIconColor(){
		return iconColor;
	}
	
	public String getCountryName(){
		return countryName;
	}
	
	public boolean isFavourite() {
		
		return this.isFavourite == 1;
	}

	/**
	 * ORMLite uses the no-argument constructor to create instances when it reads rows.
	 */
	public Sites(){
		
	}
	/**
	 * isFavourite is not set here, so sites built this way start as non-favourites (0).
	 */
	public Sites(int idSite, int idGroup, String shortText, String longText, String url, String groupName, int country, Date updateDate, boolean deleteFlag, String countryName, String iconText, String iconColor){
		this.idSite = idSite;
		this.idGroup = idGroup;
		this.shortText = shortText;
		this.longText = longText;
		this.url = url;
		this.updateDate = updateDate;
		this.deleteFlag = (deleteFlag)?1:0;
		this.groupName = groupName;
		this.idCountry = country;
		
		this.countryName = countryName;
		this.iconText = iconText;
		this.iconColor = iconColor;
	}
	
	/**
	 * idSite and idCountry stay 0 here. Because equals compares only idSite, all sites built this
	 * way compare equal to one another.
	 */
	public Sites(int idGroup, String shortText, String url, boolean isFavourite){
		
		this.idGroup = idGroup;
		this.shortText = shortText;
		this.url = url;
		
		this.isFavourite = (isFavourite)?1:0;		
	}
	
	public String getLongText() {
		
		return this.longText;
	}

	public String getShortText() {
		
		return this.shortText;
	}

	
	public int getDeleteFlag() {
		
		return this.deleteFlag;
	}
	
	public void setFavourite(int fav) {
		
		this.isFavourite = fav;
	}
	
	public Date getUpdateDate() {
		
		return this.updateDate;
	}
	
	public void setLongText(String name){
		this.longText = name;
	}

	public int getIdCountry() {
		
		return this.idCountry;
	}
	
	public void setIdCountry(int country) {
		
		this.idCountry = country;
	}

	public String getGroupName() {		
		return this.groupName;
	}
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;		
	}
	
	public void setURL(String url){
		this.url = url;
	}

	/**
	 * Android's org.json drops any key whose value is null, so absent optional fields are missing
	 * from the output rather than set to null. The favourite flag is written as its raw int.
	 */
	public JSONObject toJSONObject() throws JSONException {
		
		JSONObject result = new JSONObject();
		
		result.put(ID_SITE, idSite)
				.put(ID_GROUP, idGroup)
				.put(ID_COUNTRY, idCountry)
				.put(SHORTTEXT, shortText)
				.put(LONGTEXT, longText)
				.put(GROUP_NAME, groupName)
				.put(URL, url)
				.put(IS_FAVOURITE, isFavourite)
				.put(COUNTRY_NAME, countryName)
				.put(ICON_COLOR, iconColor)
				.put(ICON_TEXT, iconText);
		
		return result;
	}

	@Override
	public int describeContents() {

		// The parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The order of these writes is the parcel format, and the private Parcel constructor must
		// read the fields in exactly this order.
		dest.writeInt(idCountry);
		dest.writeInt(idGroup);
		dest.writeInt(idSite);
		dest.writeInt(isFavourite);
		dest.writeString(shortText);
		dest.writeString(longText);
		dest.writeString(url);
		dest.writeString(groupName);
		dest.writeString(countryName);
		dest.writeString(iconColor);
		dest.writeString(iconText);
	}
	
	/**
	 * Parcelable needs this static CREATOR field to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator<Sites> CREATOR = new Parcelable.Creator<Sites>() {
	    public Sites createFromParcel(Parcel in) {
	        return new Sites(in);
	    }
	
	    public Sites[] newArray(int size) {
	        return new Sites[size];
	    }
	};
	
	// must read in the same order as writeToParcel writes
	private Sites(Parcel in) {       
        this.idCountry = in.readInt();
        this.idGroup = in.readInt();
        this.idSite = in.readInt();
        this.isFavourite = in.readInt();
        this.shortText = in.readString();
        this.longText = in.readString();
        this.url = in.readString();
        this.groupName = in.readString();
        this.countryName = in.readString();
        this.iconColor = in.readString();
        this.iconText = in.readString();
    }
	
	/**
	 * Two Sites are equal whenever their idSite values match, whatever their other fields hold.
	 * Anything that is not a Sites is not equal.
	 */
	public boolean equals(Object obj){
		
		return obj instanceof Sites && this.idSite == ((Sites)obj).idSite;		
	}

	/**
	 * Hashing on idSite agrees with equals: equal ids give equal hashes, so hash-based collections
	 * keep only one site per id.
	 */
	public int hashCode(){
		return idSite;
	}

	public void setCountryName(String value) {
		this.countryName = value;		
	}

	public void setIconColor(String color) {
		this.iconColor = color;		
	}
	
	public void setIconText(String text) {
		this.iconText = text;		
	}
}
