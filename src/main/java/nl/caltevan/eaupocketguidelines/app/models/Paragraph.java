package nl.caltevan.eaupocketguidelines.app.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.caltevan.eaupocketguidelines.app.database.ArticleDbHelper;

import org.json.JSONObject;

/**
 * A paragraph of a chapter; TableOfContent uses clone to get copies it can filter.
 */
public class Paragraph implements Parcelable, Cloneable {

	//attributes
	private int sortId;
	private int paragraphId;
    private String title;
    private String text;
    
    private int chapterId;
    
    
    @Override
	protected Object clone() throws CloneNotSupportedException {
		// A field-by-field copy. All fields are ints or Strings, so the copy shares no mutable
		// state with the original.
		return super.clone();
	}

	/**
     * Required for parcelling
     */
    @Override
	public int describeContents() {
		return 0;
	}
    
    /**
     * Write object in parcel.
     * Note: complex objects, for which a parcelable is created,
     * using the type-method to read and write in parcel.
     * Be sure that creator or sequence matches writing order in parcel!
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
    	// The order must match the reads in Paragraph(Parcel).
    	out.writeInt(sortId);
    	out.writeInt(paragraphId);
        out.writeString(title);
        out.writeString(text);
        out.writeInt(chapterId);
    }

    /**
     * creator used when un-parcelling our parcel (creating the object)
     */
    public static final Parcelable.Creator<Paragraph> CREATOR = new Parcelable.Creator<Paragraph>() {
        public Paragraph createFromParcel(Parcel in) {
            return new Paragraph(in);
        }

        public Paragraph[] newArray(int size) {
            return new Paragraph[size];
        }
    };
    
	/**
	 * Initialize the object with given the values coming from a json-object.
	 * @param jsonObject
	 */
	public Paragraph(JSONObject jsonObject, int sortId, int chapterId) {
		//set sort order
		this.setSortId(sortId);
		// chapterId comes from the caller, not from the JSON.
		this.setChapterId(chapterId);

		//add all attributes to correct fields
		if (!jsonObject.isNull("id")) {
			this.setParagraphId(jsonObject.optInt("id"));
		}
		if (!jsonObject.isNull("text")) {
			this.setText(jsonObject.optString("text"));
		}
		if (!jsonObject.isNull("title")) {
			this.setTitle(jsonObject.optString("title"));
		}
	}
	
	/**
     * private constructor used by creator
     * Note: complex objects, for which a parcelable is created,
     * using the type-method to read and write in parcel.
     * Be sure that creator or sequence matches writing order in parcel!
     * 
     * @param in parcel from which to re-create object
     */
    private Paragraph(Parcel in) {
    	sortId = in.readInt();
    	paragraphId = in.readInt();
        title = in.readString();
        text = in.readString();
        chapterId = in.readInt();
    }
    
    /**
	 * Initialize the object with given the values coming from a Cursor (database).
	 * @param cursor
	 */
	public Paragraph(Cursor cursor) {
		
		// chapterId is not read from the row and stays 0.
		ContentValues values = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(cursor, values);
		
		this.setParagraphId(values.getAsInteger("paragraphId"));
		this.setSortId(values.getAsInteger("sortId"));
		this.setTitle(values.getAsString("title"));
		this.setText(values.getAsString("text"));
	}

	/*******************************
	 * Getter / setters
	 */
	public int getSortId() {
		return sortId;
	}
	public void setSortId(int sortId) {
		this.sortId = sortId;
	}
	public int getParagraphId() {
		return paragraphId;
	}
	public void setParagraphId(int paragraphId) {
		this.paragraphId = paragraphId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getChapterId() {
		return chapterId;
	}
	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}
	
    /*******************************
	 * Useful functions
	 */
    /**
     * With [[image:id]] we can replace these shortcuts with actual image blocks.
     */
    public static String replaceImageReferences(Context context, String originalHtml) {
    	String text = originalHtml;
    	// Matches "[[image", then any characters except ']' and '.', then "]]"; for example
    	// "[[image:12]]" or "[[image:'12']]".
    	String regex = "\\[\\[image[^\\].]*\\]\\]";
    	
    	ArticleDbHelper articleDbHelper = new ArticleDbHelper(context);
    	
    	Pattern p = Pattern.compile(regex);
    	Matcher m = p.matcher(text);
    	while (m.find()) {
            String result = m.group();
            // Removing the prefix, the closing brackets and the quotes must leave a plain integer,
            // so "[[image:'12']]" gives 12. Anything else makes Integer.valueOf throw
            // NumberFormatException.
            int imgId = Integer.valueOf(result.replace("[[image:", "").replace("]]", "").replace("'", ""));
            
            // get the image from the database and replace the code with a html-block 
            Image image = articleDbHelper.getImage(imgId);
            
            // Closes the surrounding p before the block and opens a new one after it, so the div
            // does not sit inside a paragraph. The href carries the image id, as in
            // openImageFullScreen_12.
            String newText = "</p><p>" +
            		"<div class=\"image\">" +
        				"<h4><span class=\"name\">"+image.getName()+"</span><span class=\"title\">"+image.getTitle()+"</span></h4>" +
        				"<a href=\"openImageFullScreen_"+imgId+"\">" +
        				"<img width=\"100%%\" src=\""+image.getFileName()+"\" title=\""+image.getTitle()+"\" alt=\"\" />" +
        				"</a>" +
        				"<span class=\"caption\">"+image.getCaption()+"</span>" +
    				"</div>" +
            		"</p><p>";
            // replace swaps every copy of the token at once. The matcher keeps scanning the
            // original string, so a repeated token is looked up again but changes nothing more.
            text = text.replace(result, newText);
        }
    	
    	return text;
    }
}
