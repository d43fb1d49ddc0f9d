package nl.caltevan.eaupocketguidelines.app.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import nl.caltevan.eaupocketguidelines.app.database.ArticleDbHelper;

import org.json.JSONObject;

/**
 * An image of the feed: its file is saved in the app files directory under fileName, downloaded
 * from source.
 */
public class Image implements Parcelable {

	//attributes
	private int imageId;
	private String title;
	private String name;
	private String caption;
	private String fileName;
	private String source;

	/**
	 * Required for parcelling
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order must match the reads in Image(Parcel).
		out.writeInt(imageId);
		out.writeString(title);
		out.writeString(name);
		out.writeString(caption);
		out.writeString(fileName);
		out.writeString(source);
	}

	/**
	 * creator used when un-parcelling our parcel (creating the object)
	 */
	public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
		public Image createFromParcel(Parcel in) {
			return new Image(in);
		}

		public Image[] newArray(int size) {
			return new Image[size];
		}
	};

	private Image(Parcel in) {
		imageId = in.readInt();
		title = in.readString();
		name = in.readString();
		caption = in.readString();
		fileName = in.readString();
		source = in.readString();
	}

	/**
	 * Initialize the object with given the values coming from a json-object.
	 */
	public Image(JSONObject jsonObject) {
		if (!jsonObject.isNull("id")) {
			this.imageId = jsonObject.optInt("id");
		}
		if (!jsonObject.isNull("title")) {
			this.title = jsonObject.optString("title");
		}
		if (!jsonObject.isNull("name")) {
			this.name = jsonObject.optString("name");
		}
		if (!jsonObject.isNull("caption")) {
			this.caption = jsonObject.optString("caption");
		}
		if (!jsonObject.isNull("fileName")) {
			this.fileName = jsonObject.optString("fileName");
		}
		if (!jsonObject.isNull("source")) {
			this.source = jsonObject.optString("source");
		}
	}

	/**
	 * Initialize the object with given the values coming from a Cursor (database).
	 */
	public Image(Cursor cursor, ArticleDbHelper articleDbHelper) {
		ContentValues values = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(cursor, values);

		this.imageId = values.getAsInteger("imageId");
		this.title = values.getAsString("title");
		this.name = values.getAsString("name");
		this.caption = values.getAsString("caption");
		this.fileName = values.getAsString("fileName");
		this.source = values.getAsString("source");
	}

	/*******************************
	 * Getter / setters
	 */
	public int getImageId() {
		return imageId;
	}
	public String getTitle() {
		return title;
	}
	public String getName() {
		return name;
	}
	public String getCaption() {
		return caption;
	}
	public String getFileName() {
		return fileName;
	}
	public String getSource() {
		return source;
	}
}
