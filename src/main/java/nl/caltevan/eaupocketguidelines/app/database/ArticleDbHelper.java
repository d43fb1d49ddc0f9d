/*
 * Stores the downloaded article tree and its images in a local SQLite database and reads them back
 * into model objects. Writes go top-down: createOrUpdateArticles upserts each article, then its
 * chapters, then each chapter's paragraphs on one writable handle, by first running an UPDATE
 * keyed on the model's id column and inserting only when zero rows matched. Reads return one level
 * at a time: article queries build Article objects from cursor rows and hand them this helper,
 * while getChapters and getParagraphs fetch the children of one parent ordered by sortId. Each
 * public method opens the database and closes it before returning, so no handle is held between
 * calls. A schema version change drops all four tables and recreates them empty.
 */
package nl.caltevan.eaupocketguidelines.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import nl.caltevan.eaupocketguidelines.app.models.Article;
import nl.caltevan.eaupocketguidelines.app.models.Chapter;
import nl.caltevan.eaupocketguidelines.app.models.Image;
import nl.caltevan.eaupocketguidelines.app.models.Paragraph;

public class ArticleDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "EAUDatabase";
    /**
     * Kept so paragraph text can be passed through Paragraph.replaceImageReferences before it is
     * stored.
     */
    private Context context;

    /**
     * Each type suffix starts with a space so it can be appended straight after a column name,
     * giving e.g. "title TEXT".
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    /**
     * SQLite has no separate boolean storage class; a BOOLEAN column gets numeric affinity, so the
     * favorite flag is held as the integers 1 and 0.
     */
    private static final String BOOLEAN_TYPE = " BOOLEAN";
    private static final String COMMA_SEP = ", ";

    /**
     * Builds e.g. "CREATE TABLE article ( _id INTEGER PRIMARY KEY, articleId INTEGER, title TEXT,
     * ... favorite BOOLEAN )"; since _id is an INTEGER PRIMARY KEY and no insert sets it, SQLite
     * assigns it on each insert.
     */
    private static final String SQL_CREATE_ARTICLE =
            "CREATE TABLE " + ArticleContract.ArticleEntry.TABLE_NAME + " ( " +
                    ArticleContract.ArticleEntry._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
                    ArticleContract.ArticleEntry.COLUMN_NAME_ARTICLE_ID + INTEGER_TYPE + COMMA_SEP +
                    ArticleContract.ArticleEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    ArticleContract.ArticleEntry.COLUMN_NAME_SUBTITLE + TEXT_TYPE + COMMA_SEP +
                    ArticleContract.ArticleEntry.COLUMN_NAME_UPDATE_DATE + TEXT_TYPE + COMMA_SEP +
                    ArticleContract.ArticleEntry.COLUMN_NAME_CREATION_DATE + TEXT_TYPE + COMMA_SEP +
                    ArticleContract.ArticleEntry.COLUMN_NAME_AUTHOR + TEXT_TYPE + COMMA_SEP +
                    ArticleContract.ArticleEntry.COLUMN_NAME_SORT_ID + INTEGER_TYPE + COMMA_SEP +
                    ArticleContract.ArticleEntry.COLUMN_NAME_REFERENCES + TEXT_TYPE + COMMA_SEP +
                    ArticleContract.ArticleEntry.COLUMN_NAME_FAVORITE + BOOLEAN_TYPE +
            " )";

    /**
     * No foreign key is declared, so nothing in the schema stops a chapter row from naming an
     * articleId with no matching article.
     */
    private static final String SQL_CREATE_CHAPTER =
            "CREATE TABLE " + ArticleContract.ChapterEntry.TABLE_NAME + " ( " +
                    ArticleContract.ChapterEntry._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
                    ArticleContract.ChapterEntry.COLUMN_NAME_CHAPTER_ID + INTEGER_TYPE + COMMA_SEP +
                    ArticleContract.ChapterEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    ArticleContract.ChapterEntry.COLUMN_NAME_INTRO + TEXT_TYPE + COMMA_SEP  +
                    ArticleContract.ChapterEntry.COLUMN_NAME_ARTICLE_ID + INTEGER_TYPE + COMMA_SEP +
                    ArticleContract.ChapterEntry.COLUMN_NAME_SORT_ID + INTEGER_TYPE +
                    " )";

    private static final String SQL_CREATE_PARAGRAPH =
            "CREATE TABLE " + ArticleContract.ParagraphEntry.TABLE_NAME + " ( " +
                    ArticleContract.ParagraphEntry._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
                    ArticleContract.ParagraphEntry.COLUMN_NAME_PARAGRAPH_ID + INTEGER_TYPE + COMMA_SEP +
                    ArticleContract.ParagraphEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    ArticleContract.ParagraphEntry.COLUMN_NAME_TEXT + TEXT_TYPE + COMMA_SEP +
                    ArticleContract.ParagraphEntry.COLUMN_NAME_CHAPTER_ID + INTEGER_TYPE + COMMA_SEP +
                    ArticleContract.ParagraphEntry.COLUMN_NAME_SORT_ID + INTEGER_TYPE +
                    " )";

    private static final String SQL_CREATE_IMAGES =
            "CREATE TABLE " + ArticleContract.ImageEntry.TABLE_NAME + " ( " +
                    ArticleContract.ImageEntry._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
                    ArticleContract.ImageEntry.COLUMN_NAME_IMAGE_ID + INTEGER_TYPE + COMMA_SEP +
                    ArticleContract.ImageEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    ArticleContract.ImageEntry.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
                    ArticleContract.ImageEntry.COLUMN_NAME_CAPTION + TEXT_TYPE + COMMA_SEP +
                    ArticleContract.ImageEntry.COLUMN_NAME_FILENAME + TEXT_TYPE + COMMA_SEP +
                    ArticleContract.ImageEntry.COLUMN_NAME_SOURCE + TEXT_TYPE +
                    " )";

    /**
     * IF EXISTS lets the drops run even when a table was never created, so an upgrade from any
     * older schema succeeds.
     */
    private static final String SQL_DELETE_ARTICLE =
            "DROP TABLE IF EXISTS " + ArticleContract.ArticleEntry.TABLE_NAME;

    private static final String SQL_DELETE_CHAPTER =
            "DROP TABLE IF EXISTS " + ArticleContract.ChapterEntry.TABLE_NAME;

    private static final String SQL_DELETE_PARAGRAPH =
            "DROP TABLE IF EXISTS " + ArticleContract.ParagraphEntry.TABLE_NAME;

    private static final String SQL_DELETE_IMAGE =
            "DROP TABLE IF EXISTS " + ArticleContract.ImageEntry.TABLE_NAME;

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 3;
    /**
     * The file name and version are passed to SQLiteOpenHelper, which compares the stored version
     * with DATABASE_VERSION when the database is first opened and calls onCreate, onUpgrade or
     * onDowngrade as needed.
     */
    public static final String DATABASE_NAME = "Articles.db";


    public ArticleDbHelper(Context context) {
        // No cursor factory is given, so the default cursors are used; the database itself is
        // opened lazily on the first getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }



    /**
     * Runs only when the database file does not exist yet, and creates the four tables empty.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ARTICLE);
        db.execSQL(SQL_CREATE_CHAPTER);
        db.execSQL(SQL_CREATE_PARAGRAPH);
        db.execSQL(SQL_CREATE_IMAGES);

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade policy: discard the data and start over
        db.execSQL(SQL_DELETE_ARTICLE);
        // With no foreign keys declared, the order of the drops does not matter; all downloaded
        // content and every favorite flag are lost.
        db.execSQL(SQL_DELETE_PARAGRAPH);
        db.execSQL(SQL_DELETE_CHAPTER);
        db.execSQL(SQL_DELETE_IMAGE);
        // Recreates the current schema empty, so the next sync has to fill every table again.
        onCreate(db);
    }
    /**
     * A downgrade is handled the same way as an upgrade; without this override SQLiteOpenHelper
     * throws when the stored version is newer.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }




    /**
     * Upserts every article and its whole chapter and paragraph tree on one handle with no
     * transaction, so each statement commits on its own and a failure partway leaves earlier rows
     * written; the article, chapter and paragraph lists must not be null.
     */
    public void createOrUpdateArticles(ArrayList<Article> articles)
    {
        SQLiteDatabase db = this.getWritableDatabase();


        for(Article article : articles) {

            ContentValues values = getContentValuesForArticle(article);


            // The match is on articleId, e.g. for id 12 the clause reads articleId =  "12";
            // because the values carry no favorite column, an update leaves the stored favorite
            // flag as it was.
            int nrOfRowsAffected = db.update(ArticleContract.ArticleEntry.TABLE_NAME, values, ArticleContract.ArticleEntry.COLUMN_NAME_ARTICLE_ID + " =  \"" + article.getArticleId()+"\"", null);
            if(nrOfRowsAffected == 0) {
               // Only newly inserted articles get favorite set, to 0, so a fresh article starts
               // out not marked as a favorite.
               values.put(ArticleContract.ArticleEntry.COLUMN_NAME_FAVORITE, 0);
               db.insert(ArticleContract.ArticleEntry.TABLE_NAME, null, values);
            }

            // Chapters are written whether the article was updated or inserted, and they reuse
            // this handle.
            createOrUpdateChapters(article.getChapters(), db);
        }

        // Closed only after all nested chapter and paragraph writes, since those share the handle.
        db.close();
    }

    /**
     * Uses the caller's handle and leaves it open; closing it is the caller's job.
     */
    private void createOrUpdateChapters(ArrayList<Chapter> chapters, SQLiteDatabase db)
    {
        for(Chapter chapter : chapters)
        {

            ContentValues chapterValues = getContentValuesForChapter(chapter);
            // The match is on chapterId alone, not combined with articleId, so every row holding
            // that chapter id is overwritten.
            int nrOfChapterRowsAffected = db.update(ArticleContract.ChapterEntry.TABLE_NAME, chapterValues, ArticleContract.ChapterEntry.COLUMN_NAME_CHAPTER_ID + " =  \"" + chapter.getChapterId()+"\"", null);
            if(nrOfChapterRowsAffected == 0) {
                db.insert(ArticleContract.ChapterEntry.TABLE_NAME, null, chapterValues);
            }

            createOrUpdateParagraphs(chapter.getParagraphs(), db);
        }
    }

    /**
     * Same update-then-insert rule as chapters, matched on paragraphId alone and using the
     * caller's handle.
     */
    private void createOrUpdateParagraphs(ArrayList<Paragraph> paragraphs, SQLiteDatabase db)
    {
        for(Paragraph paragraph : paragraphs)
        {
            ContentValues paragraphValues = getContentValuesForParagraph(paragraph);

            int nrOfParagraphRowsAffected = db.update(ArticleContract.ParagraphEntry.TABLE_NAME, paragraphValues, ArticleContract.ParagraphEntry.COLUMN_NAME_PARAGRAPH_ID + " =  \"" + paragraph.getParagraphId()+"\"", null);
            if(nrOfParagraphRowsAffected == 0) {
                db.insert(ArticleContract.ParagraphEntry.TABLE_NAME, null, paragraphValues);
            }
        }
    }

    /**
     * Upserts images on imageId with its own handle, separately from the article tree.
     */
    public void createOrUpdateImages(ArrayList<Image> images)
    {
        SQLiteDatabase db = getWritableDatabase();
        for(Image img : images)
        {
            ContentValues imageValues = getContentValuesForImage(img);
            int nrOfImageRowsAffected = db.update(ArticleContract.ImageEntry.TABLE_NAME, imageValues, ArticleContract.ImageEntry.COLUMN_NAME_IMAGE_ID + " =  \"" + img.getImageId()+"\"", null);
            if(nrOfImageRowsAffected == 0) {
                db.insert(ArticleContract.ImageEntry.TABLE_NAME, null, imageValues);
            }
        }
        db.close();
    }

    public ArrayList<Article> getAllArticles()
    {
        // No ORDER BY, so articles come back in whatever order SQLite returns them, unlike
        // favorites, which are sorted by sortId.
        String query = "Select * FROM " + ArticleContract.ArticleEntry.TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();

        Log.i(TAG, cursor.getCount() + " article results");

        ArrayList<Article> articles = new ArrayList<Article>();

        while(!cursor.isAfterLast())
        {
            // Each Article is built from the current row before the cursor advances, and receives
            // this helper.
            Article article = new Article(cursor, this);
            cursor.moveToNext();
            articles.add(article);
        }
        cursor.close();
        db.close();

        return articles;
    }

    /**
     * The favorite column is never put here, which is what lets updates keep the stored flag.
     */
    private ContentValues getContentValuesForArticle(Article article)
    {
        ContentValues values = new ContentValues();

        values.put(ArticleContract.ArticleEntry.COLUMN_NAME_AUTHOR, article.getAuthor());
        values.put(ArticleContract.ArticleEntry.COLUMN_NAME_CREATION_DATE, article.getCreation_date());
        values.put(ArticleContract.ArticleEntry.COLUMN_NAME_ARTICLE_ID, article.getArticleId());
        values.put(ArticleContract.ArticleEntry.COLUMN_NAME_REFERENCES, article.getReferences());
        values.put(ArticleContract.ArticleEntry.COLUMN_NAME_SORT_ID, article.getSortId());
        values.put(ArticleContract.ArticleEntry.COLUMN_NAME_SUBTITLE, article.getSubtitle());
        values.put(ArticleContract.ArticleEntry.COLUMN_NAME_TITLE, article.getTitle());
        values.put(ArticleContract.ArticleEntry.COLUMN_NAME_UPDATE_DATE, article.getUpdate_date());

        return values;
    }

    private ContentValues getContentValuesForChapter(Chapter chapter)
    {
        ContentValues values = new ContentValues();


        values.put(ArticleContract.ChapterEntry.COLUMN_NAME_CHAPTER_ID, chapter.getChapterId());
        values.put(ArticleContract.ChapterEntry.COLUMN_NAME_INTRO, chapter.getIntro());
        values.put(ArticleContract.ChapterEntry.COLUMN_NAME_SORT_ID, chapter.getSortId());
        values.put(ArticleContract.ChapterEntry.COLUMN_NAME_ARTICLE_ID, chapter.getArticleId());
        values.put(ArticleContract.ChapterEntry.COLUMN_NAME_TITLE, chapter.getTitle());


        return values;
    }

    private ContentValues getContentValuesForParagraph(Paragraph paragraph)
    {
        String text = paragraph.getText();

        // The stored text is the output of Paragraph.replaceImageReferences with the kept context,
        // not the raw paragraph text.
        String imageText = Paragraph.replaceImageReferences(context, text);

        ContentValues values = new ContentValues();


        values.put(ArticleContract.ParagraphEntry.COLUMN_NAME_PARAGRAPH_ID, paragraph.getParagraphId());
        values.put(ArticleContract.ParagraphEntry.COLUMN_NAME_TEXT, imageText);
        values.put(ArticleContract.ParagraphEntry.COLUMN_NAME_SORT_ID, paragraph.getSortId());
        values.put(ArticleContract.ParagraphEntry.COLUMN_NAME_TITLE, paragraph.getTitle());
        values.put(ArticleContract.ParagraphEntry.COLUMN_NAME_CHAPTER_ID, paragraph.getChapterId());

        return values;
    }

    private ContentValues getContentValuesForImage(Image image)
    {
        ContentValues values = new ContentValues();

        values.put(ArticleContract.ImageEntry.COLUMN_NAME_IMAGE_ID, image.getImageId());
        values.put(ArticleContract.ImageEntry.COLUMN_NAME_TITLE, image.getTitle());
        values.put(ArticleContract.ImageEntry.COLUMN_NAME_NAME, image.getName());
        values.put(ArticleContract.ImageEntry.COLUMN_NAME_CAPTION, image.getCaption());
        values.put(ArticleContract.ImageEntry.COLUMN_NAME_SOURCE, image.getSource());
        values.put(ArticleContract.ImageEntry.COLUMN_NAME_FILENAME, image.getFileName());

        return values;
    }

    public ArrayList<Article> getFavoriteArticles()
    {
        // Only rows whose favorite equals 1 match, sorted by ascending sortId.
        String query = "SELECT * FROM " + ArticleContract.ArticleEntry.TABLE_NAME
                + " WHERE " + ArticleContract.ArticleEntry.COLUMN_NAME_FAVORITE  + "  = 1 ORDER BY " + ArticleContract.ArticleEntry.COLUMN_NAME_SORT_ID
        + " ASC";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        Log.i(TAG, cursor.getCount() + " favorite results");

        ArrayList<Article> articles = new ArrayList<Article>();

        while(!cursor.isAfterLast())
        {
            Article article = new Article(cursor, this);
            cursor.moveToNext();
            articles.add(article);
        }
        cursor.close();
        db.close();

        return articles;
    }

    public ArrayList<Chapter> getChapters(Article article)
    {
        // The article id is put into the query unquoted, e.g. "... WHERE articleId = 12 ORDER BY
        // sortId ASC".
        String query = "SELECT * FROM " + ArticleContract.ChapterEntry.TABLE_NAME
                + " WHERE " + ArticleContract.ChapterEntry.COLUMN_NAME_ARTICLE_ID + " = "
                + article.getArticleId()
                + " ORDER BY " + ArticleContract.ChapterEntry.COLUMN_NAME_SORT_ID
                + " ASC";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();


        ArrayList<Chapter> chapters = new ArrayList<Chapter>();

        while(!cursor.isAfterLast())
        {
            Chapter ch = new Chapter(cursor, this);
            cursor.moveToNext();
            chapters.add(ch);
        }
        cursor.close();
        db.close();

        return chapters;

    }

    /**
     * Same pattern as getChapters, filtered on chapterId; each Paragraph is built from the cursor
     * alone, without this helper.
     */
    public ArrayList<Paragraph> getParagraphs(Chapter chapter)
    {
        String query = "SELECT * FROM " + ArticleContract.ParagraphEntry.TABLE_NAME
                + " WHERE " + ArticleContract.ParagraphEntry.COLUMN_NAME_CHAPTER_ID + " = "
                + chapter.getChapterId()
                + " ORDER BY " + ArticleContract.ParagraphEntry.COLUMN_NAME_SORT_ID
                + " ASC";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        ArrayList<Paragraph> paragraphs = new ArrayList<Paragraph>();

        while(!cursor.isAfterLast())
        {
            Paragraph paragraph = new Paragraph(cursor);
            cursor.moveToNext();
            paragraphs.add(paragraph);
        }
        cursor.close();
        db.close();

        return paragraphs;
    }

    public void toggleArticleFavorite(Article article)
    {
        ContentValues values = new ContentValues();
        // Writes the article's current isFavorite value as 1 or 0 and does not flip it itself, so
        // the caller must change the model first.
        values.put(ArticleContract.ArticleEntry.COLUMN_NAME_FAVORITE, article.isFavorite() ? 1 : 0);


        SQLiteDatabase db = this.getWritableDatabase();
        // If no row has this articleId, no row is changed and no error is raised.
        db.update(ArticleContract.ArticleEntry.TABLE_NAME, values, ArticleContract.ArticleEntry.COLUMN_NAME_ARTICLE_ID + " =  \"" + article.getArticleId()+"\"", null);

        db.close();

    }

    /**
     * Returns null when no image has this id; if several rows match, each is built in turn and the
     * last one is returned.
     */
    public Image getImage(int imgId)
    {
        String query = "SELECT * FROM " + ArticleContract.ImageEntry.TABLE_NAME
                + " WHERE " + ArticleContract.ImageEntry.COLUMN_NAME_IMAGE_ID + " = " + imgId;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        Image img = null;
        while(!cursor.isAfterLast()) {

            img = new Image(cursor, this);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();
        return img;
    }
}
