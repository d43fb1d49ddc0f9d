package nl.caltevan.eaupocketguidelines.app.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A filtered copy of an article's chapters, in which each chapter keeps only its titled
 * paragraphs.
 */
public class TableOfContent {

    private static final String TAG = "EAU Table Of Content";
	
	//attribute
	ArrayList<Chapter> chapters;
	
	/**
	 * Initialize the object with all chapters and paragraphs of the supplied article.
	 * @param article
	 */
	public TableOfContent(Article article) {
		List<Chapter> chapters = article.getChapters();
		
		Log.i(TAG, "cloning chapters & paragraphs");
		ArrayList<Chapter> newChapters = new ArrayList<Chapter>(chapters.size());
		
		try {
			// For chapters with paragraphs, the paragraphs are cloned into new lists set on the
			// cloned chapters. removeEmptyParagraphs then edits only those lists, not the
			// article's.
			for (Chapter chapter : chapters) {
				Chapter newChapter = (Chapter) chapter.clone();
				newChapters.add(newChapter);
				
				List<Paragraph> paragraphs = chapter.getParagraphs();
				ArrayList<Paragraph> newParagraphs = new ArrayList<Paragraph>(paragraphs.size());
				
				for (Paragraph paragraph : chapter.getParagraphs()) {
					Paragraph newParagraph = (Paragraph) paragraph.clone();
					newParagraphs.add(newParagraph);
					
					//add to the new chapter
					newChapter.setParagraphs(newParagraphs);
				}
			}
			Log.i(TAG, "done cloning chapters & paragraphs");
			this.chapters = newChapters;
			this.removeEmptyParagraphs();
		} catch (CloneNotSupportedException e) {
			// If cloning fails, chapters stays null.
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Remove all paragraphs with an empty title.
	 * It is just used for building the Table of Content.
	 */
	private void removeEmptyParagraphs() {
		Log.i(TAG, "cleaning paragraphs");
		for(Chapter chapter : this.chapters) {
			Iterator<Paragraph> pit = chapter.getParagraphs().iterator();
			while(pit.hasNext()) {
				Paragraph paragraph = pit.next();
				// Null and empty titles both count as empty.
				if (paragraph.getTitle() == null || paragraph.getTitle().length() == 0) {
					pit.remove();
				}
			}
		}
	}
	
	/*******************************
	 * Getter / setters
	 */
	public ArrayList<Chapter> getChapters() {
		return chapters;
	}
}
