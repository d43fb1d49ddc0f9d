/*
 * Holds one guideline article with its chapters, filled from a feed JSON object, a database cursor
 * row or a Parcel, and renders it as a full HTML page. The JSON path passes the article's own id
 * down to each Chapter it builds, and the cursor path asks ArticleDbHelper for the chapters.
 * Parcel writing and reading must keep the same field order. The HTML page refers by relative name
 * to article_detail.css, jquery-1.11.1.min.js and init.js, which EAUDownloader saves through
 * FilesHandler.
 */
package nl.caltevan.eaupocketguidelines.app.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import nl.caltevan.eaupocketguidelines.app.database.ArticleDbHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class Article implements Parcelable {

    private static final String TAG = "EAU Article";
	
	//attributes
	private String title;
    private String subtitle;
    private String author;
    private String references;
    private String creation_date;
    private int articleId;
    private String update_date;
    private boolean favorite;
    private int sortId;
    private ArrayList<Chapter> chapters;
    
    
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
    	// The order here must match Article(Parcel) exactly, because a Parcel keeps no field names
    	// and each read takes the next value in line.
    	out.writeString(title);
        out.writeString(subtitle);
        out.writeString(author);
        out.writeString(references);
        out.writeString(creation_date);
        out.writeInt(articleId);
        out.writeString(update_date);
        // Parcel has no boolean writer, so favorite is sent as one byte, 1 or 0, and read back as
        // "not zero".
        out.writeByte((byte) (favorite ? 1 : 0));
        out.writeInt(sortId);
        // Each chapter is written by its own writeToParcel, and Chapter.CREATOR must read it back
        // in the same order.
        out.writeTypedList(chapters);
    }

    /**
     * creator used when un-parcelling our parcel (creating the object)
     */
    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
    
    /**
     * private constructor used by creator
     * Note: complex objects, for which a parcelable is created,
     * using the type-method to read and write in parcel.
     * Be sure that creator or sequence matches writing order in parcel!
     * 
     * @param in parcel from which to re-create object
     */
    private Article(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        author = in.readString();
        references = in.readString();
        creation_date = in.readString();
        articleId = in.readInt();
        update_date = in.readString();
        favorite = in.readByte() != 0;
        sortId = in.readInt();
        // The list must exist before readTypedList, which fills a list that is given to it.
        chapters = new ArrayList<Chapter>();
        in.readTypedList(chapters, Chapter.CREATOR);
    }
    
	/**
	 * Initialize the object with given the values coming from a json-object.
	 * @param jsonObject
	 */
	public Article(JSONObject jsonObject, int sortId) {
		// sortId is the article's index in the feed array, so the feed order is kept. favorite is
		// never set on this path, so it stays false.
		this.setSortId(sortId);
		
		//add all attributes to correct fields
		if (!jsonObject.isNull("id")) {
			// The id must be set before the chapters loop below, because each Chapter takes
			// getArticleId(). If "id" is missing or null, the chapters get 0.
			this.setArticleId(jsonObject.optInt("id"));
		}
		if (!jsonObject.isNull("creation_date")) {
			this.setCreation_date(jsonObject.optString("creation_date"));
		}
		if (!jsonObject.isNull("references")) {
			this.setReferences(jsonObject.optString("references"));
		}
		if (!jsonObject.isNull("subtitle")) {
			this.setSubtitle(jsonObject.optString("subtitle"));
		}
		if (!jsonObject.isNull("author")) {
			this.setAuthor(jsonObject.optString("author"));
		}
		if (!jsonObject.isNull("update_date")) {
			this.setUpdate_date(jsonObject.optString("update_date"));
		}
		if (!jsonObject.isNull("title")) {
			this.setTitle(jsonObject.optString("title"));
		}
		
		//array
		if (!jsonObject.isNull("chapters")) {
			ArrayList<Chapter> chapterArray = new ArrayList<Chapter>();
			JSONArray jsonArray = jsonObject.optJSONArray("chapters");
			for (int i = 0; i < jsonArray.length() ; i++) {
				JSONObject chapterObject = jsonArray.optJSONObject(i);
				// Each chapter's sort index is its position in the "chapters" array, counted from
				// 0.
				Chapter chapter = new Chapter(chapterObject, i, this.getArticleId());
				chapterArray.add(chapter);
			}
			this.setChapters(chapterArray);
		}
	}
	
	/**
	 * Initialize the object with given the values coming from a Cursor (database).
	 * @param cursor
	 */
	public Article(Cursor cursor, ArticleDbHelper articleDbHelper) {
		
		ContentValues values = new ContentValues();
		// The row is copied into ContentValues so that columns can be read by name without looking
		// up cursor indexes.
		DatabaseUtils.cursorRowToContentValues(cursor, values);
		
		this.setTitle(values.getAsString("title"));
		this.setSubtitle(values.getAsString("subtitle"));
		this.setAuthor(values.getAsString("author"));
		// The database column is named articleReferences, while the JSON key is references.
		this.setReferences(values.getAsString("articleReferences"));
		this.setCreation_date(values.getAsString("creation_date"));
		// articleId must be set before the chapters are loaded from the helper, since getChapters
		// receives this article.
		this.setArticleId(values.getAsInteger("articleId"));
		this.setUpdate_date(values.getAsString("update_date"));
		// favorite is kept as an integer column, and any value other than 0 counts as true.
		this.setFavorite(values.getAsInteger("favorite") != 0);
		this.setSortId(values.getAsInteger("sortId"));
		
		//get all chapters
		this.setChapters(articleDbHelper.getChapters(this));
	}
	
	/*******************************
	 * Getter / setters
	 */
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public String getReferences() {
		return references;
	}
	public void setReferences(String references) {
		this.references = references;
	}

	public String getCreation_date() {
		return creation_date;
	}
	public void setCreation_date(String creation_date) {
		this.creation_date = creation_date;
	}

	public int getArticleId() {
		return articleId;
	}
	public void setArticleId(int id) {
		this.articleId = id;
	}
	
	public String getUpdate_date() {
		return update_date;
	}
	public void setUpdate_date(String update_date) {
		this.update_date = update_date;
	}

	public boolean isFavorite() {
		return favorite;
	}
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public int getSortId() {
		return sortId;
	}
	public void setSortId(int sortId) {
		this.sortId = sortId;
	}

	public ArrayList<Chapter> getChapters() {
		return chapters;
	}

	public void setChapters(ArrayList<Chapter> chapters) {
		this.chapters = chapters;
	}
	
	/*******************************
	 * Useful functions
	 */
	public String getCompleteHtmlString(Context context) {
		
		// Builds the page by plain string joining, and the field values and chapter or paragraph
		// HTML go in as they are.
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"format-detection\" content=\"telephone=no\" />" +
				"<link rel=\"stylesheet\" href=\"article_detail.css\">" +
				"<script src=\"jquery-1.11.1.min.js\"></script>" +
				"</head>" +
				"<body><div class=\"article-detail\" id=\"article\">" +
					"<div class=\"article-header\">" + 
							"<h1>"+this.getTitle()+"</h1>" +
							"<h2>"+this.getSubtitle()+"</h2>" +
					"</div>" +
					"<div class=\"article-author\">"+this.getAuthor()+"</div>" +
					"<div class=\"article-references\">"+this.getReferences()+"</div>" +
					
					"<div class=\"table-of-content\"> " +
					 "<h3>Table of contents</h3>" +
					 "<ul>";
					 // The table of contents lists only chapters with a title. Their titled
					 // paragraphs each follow in their own nested list, and untitled chapters are
					 // left out together with all their paragraphs.
					 for(Chapter chapter : this.getChapters()) { 
					 	if (chapter.getTitle() != null && chapter.getTitle().length() > 0) {
					 		// The link target "#chapterN" matches the div id written in the body
					 		// loop. Example: chapter id 7 gives href="#chapter7" here and
					 		// id="chapter7" below.
					 		html += "<li><a href=\"#chapter" + chapter.getChapterId() + "\">" + chapter.getTitle() + "</a></li>";
					 		
					 		for(Paragraph paragraph : chapter.getParagraphs()) {
					 			if (paragraph.getTitle() != null && paragraph.getTitle().length() > 0) {
							 		html += "<ul><li><a href=\"#paragraph"+paragraph.getParagraphId()+"\">" + paragraph.getTitle() + "</a></li></ul>";
					 			}
					 		}
					 	}
					 }
		html += "</ul>" +
					"</div><div class=\"chapters-container\">";
					 	// Unlike the table of contents, the body writes a div for every chapter,
					 	// even one without a title.
					 	for(Chapter chapter : this.getChapters()) {
					 		html += "<div class=\"chapter\" id=\"chapter" + chapter.getChapterId() + "\">";
						 		if (chapter.getTitle() != null && chapter.getTitle().length() > 0) {
									html += "<h3>" + chapter.getTitle() + "" +
											"<a href=\"#article\" class=\"scroll-top\">scroll to top</a></h3>";
						 		}
						 		// The intro is added as raw HTML with no wrapper of its own.
						 		if (chapter.getIntro() != null && chapter.getIntro().length() > 0) {
							 		html += chapter.getIntro();
					 			}
						 		
					 			for(Paragraph paragraph : chapter.getParagraphs()) {
					 				// Each paragraph div gets id "paragraphN" as the target of its
					 				// table-of-contents link, whether or not it has a title.
					 				html += "<div class=\"paragraph\" id=\"paragraph" + paragraph.getParagraphId() + "\">";
						 				if (paragraph.getTitle() != null && paragraph.getTitle().length() > 0) {
									 		html += "<h4>" + paragraph.getTitle() + "</h4>";
							 			}
						 				// The text is put inside a p element even when the
						 				// paragraph has no title.
						 				html += "<p>" + paragraph.getText() + "</p>";
					 				html += "</div>";
							 	}
						html += "</div>";
					 }
					 
		html += "</div></div>" +
				"<script src=\"init.js\"></script></body></html>";
				
		return html;
	}
	
}
