package nl.caltevan.eaupocketguidelines.app.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import nl.caltevan.eaupocketguidelines.app.database.ArticleDbHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A chapter of an article with its paragraphs; TableOfContent uses clone to get copies it can filter.
 */
public class Chapter implements Parcelable, Cloneable {

	//attributes
	private int chapterId;
	private String title;
	private String intro;
	private int sortId;
	private int articleId;
	private ArrayList<Paragraph> paragraphs = new ArrayList<Paragraph>();

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// A shallow copy: the paragraph list is shared until setParagraphs gives the copy its own.
		return super.clone();
	}

	/**
	 * Required for parcelling
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order must match the reads in Chapter(Parcel).
		out.writeInt(chapterId);
		out.writeString(title);
		out.writeString(intro);
		out.writeInt(sortId);
		out.writeInt(articleId);
		out.writeTypedList(paragraphs);
	}

	/**
	 * creator used when un-parcelling our parcel (creating the object)
	 */
	public static final Parcelable.Creator<Chapter> CREATOR = new Parcelable.Creator<Chapter>() {
		public Chapter createFromParcel(Parcel in) {
			return new Chapter(in);
		}

		public Chapter[] newArray(int size) {
			return new Chapter[size];
		}
	};

	private Chapter(Parcel in) {
		chapterId = in.readInt();
		title = in.readString();
		intro = in.readString();
		sortId = in.readInt();
		articleId = in.readInt();
		in.readTypedList(paragraphs, Paragraph.CREATOR);
	}

	/**
	 * Initialize the object with given the values coming from a json-object.
	 * sortId and articleId come from the caller, not from the JSON.
	 */
	public Chapter(JSONObject jsonObject, int sortId, int articleId) {
		this.sortId = sortId;
		this.articleId = articleId;

		if (!jsonObject.isNull("id")) {
			this.chapterId = jsonObject.optInt("id");
		}
		if (!jsonObject.isNull("title")) {
			this.title = jsonObject.optString("title");
		}
		if (!jsonObject.isNull("intro")) {
			this.intro = jsonObject.optString("intro");
		}
		if (!jsonObject.isNull("paragraphs")) {
			JSONArray jsonArray = jsonObject.optJSONArray("paragraphs");
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each paragraph's sortId is its index in the array.
				paragraphs.add(new Paragraph(jsonArray.optJSONObject(i), i, this.chapterId));
			}
		}
	}

	/**
	 * Initialize the object with given the values coming from a Cursor (database).
	 */
	public Chapter(Cursor cursor, ArticleDbHelper articleDbHelper) {
		ContentValues values = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(cursor, values);

		this.chapterId = values.getAsInteger("chapterId");
		this.title = values.getAsString("title");
		this.intro = values.getAsString("intro");
		this.articleId = values.getAsInteger("articleId");
		this.sortId = values.getAsInteger("sortId");

		//get all paragraphs
		this.paragraphs = articleDbHelper.getParagraphs(this);
	}

	/*******************************
	 * Getter / setters
	 */
	public int getChapterId() {
		return chapterId;
	}
	public String getTitle() {
		return title;
	}
	public String getIntro() {
		return intro;
	}
	public int getSortId() {
		return sortId;
	}
	public int getArticleId() {
		return articleId;
	}
	public ArrayList<Paragraph> getParagraphs() {
		return paragraphs;
	}
	public void setParagraphs(ArrayList<Paragraph> paragraphs) {
		this.paragraphs = paragraphs;
	}
}
