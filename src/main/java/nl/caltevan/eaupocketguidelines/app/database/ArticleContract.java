/*
 * Names the SQLite tables and columns for articles, chapters, paragraphs and images as constants,
 * shared by the table-creation SQL and every query so each name is written once. Each entry
 * inherits _ID from BaseColumns as the row's own primary key, alongside a separate id column such
 * as articleId or chapterId that updates and lookups match on. Chapters point to their article
 * through articleId and paragraphs to their chapter through chapterId, while sortId orders rows
 * within their parent. The image table has no column linking it to the other three.
 */
package nl.caltevan.eaupocketguidelines.app.database;

import android.provider.BaseColumns;

public class ArticleContract {

    /**
     * All members are static, so an instance carries no state.
     */
    public ArticleContract() {

    }

    public static abstract class ArticleEntry implements BaseColumns
    {
        public static final String TABLE_NAME = "article";

        public static final String COLUMN_NAME_ARTICLE_ID = "articleId";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_SUBTITLE = "subtitle";
        /**
         * Both date columns are declared as TEXT in the creation SQL, so dates are stored as
         * strings.
         */
        public static final String COLUMN_NAME_UPDATE_DATE = "update_date";
        public static final String COLUMN_NAME_CREATION_DATE = "creation_date";
        public static final String COLUMN_NAME_AUTHOR = "author";
        public static final String COLUMN_NAME_REFERENCES = "articleReferences";
        public static final String COLUMN_NAME_SORT_ID = "sortId";
        /**
         * Stored as 1 or 0; favorite queries select rows where it equals 1.
         */
        public static final String COLUMN_NAME_FAVORITE = "favorite";
    }

    public static abstract class ChapterEntry implements BaseColumns
    {
        public static final String TABLE_NAME = "chapter";

        public static final String COLUMN_NAME_CHAPTER_ID = "chapterId";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_INTRO = "intro";
        /**
         * Links each chapter row to its article row by the article's own id, not by the article's
         * _ID.
         */
        public static final String COLUMN_NAME_ARTICLE_ID = "articleId";
        public static final String COLUMN_NAME_SORT_ID = "sortId";
    }

    public static abstract class ParagraphEntry implements BaseColumns
    {
        public static final String TABLE_NAME = "paragraph";

        public static final String COLUMN_NAME_PARAGRAPH_ID = "paragraphId";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_TEXT = "text";
        /**
         * Links each paragraph row to its chapter row by the chapter's own id.
         */
        public static final String COLUMN_NAME_CHAPTER_ID = "chapterId";
        public static final String COLUMN_NAME_SORT_ID = "sortId";

    }

    public static abstract class ImageEntry implements BaseColumns
    {
        /**
         * Unlike the other three tables, this name does not match the entry's name.
         */
        public static final String TABLE_NAME =  "article_images";

        public static final String COLUMN_NAME_IMAGE_ID = "imageId";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_CAPTION = "caption";
        public static final String COLUMN_NAME_FILENAME = "fileName";
        public static final String COLUMN_NAME_SOURCE = "source";

    }


}
