/*
 * Feeds an ExpandableListView with a two-level table of contents: the chapters of the held
 * TableOfContent become groups, and each chapter's paragraphs become that group's children. Every
 * count, item and id lookup reads straight through to the live chapter and paragraph lists by
 * position, so those lists must not change between the list view asking for counts and drawing
 * rows. Group rows carry a toggle button that expands or collapses the group through the parent
 * list and swaps its icon, while child rows show only the paragraph title. Both kinds of row reuse
 * recycled views through a holder kept in the view's tag.
 */
package nl.caltevan.eaupocketguidelines.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import nl.caltevan.eaupocketguidelines.app.models.Chapter;
import nl.caltevan.eaupocketguidelines.app.models.Paragraph;
import nl.caltevan.eaupocketguidelines.app.models.TableOfContent;

public class TableOfContentAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "EAU ToC Adapter";
    /**
     * Source of every count and lookup; group and child positions index its chapter list and each
     * chapter's paragraph list directly, with no bounds checks here.
     */
    private TableOfContent mTableOfContent;
    private Context mContext;



    /**
     * The context is kept for inflating rows and for loading the expand and collapse drawables.
     */
    public TableOfContentAdapter(TableOfContent toc, Context ctx)
    {
        mTableOfContent = toc;
        mContext = ctx;
    }
    @Override
    public int getGroupCount() {
        return mTableOfContent.getChapters().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mTableOfContent.getChapters().get(groupPosition).getParagraphs().size();
    }

    @Override
    public Chapter getGroup(int groupPosition) {
        return mTableOfContent.getChapters().get(groupPosition);
    }

    @Override
    public Paragraph getChild(int groupPosition, int childPosition) {
        return mTableOfContent.getChapters().get(groupPosition).getParagraphs().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the chapter's own id rather than its position, and child ids likewise
        // come from the paragraph.
        return mTableOfContent.getChapters().get(groupPosition).getChapterId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return mTableOfContent.getChapters().get(groupPosition).getParagraphs().get(childPosition).getParagraphId();
    }

    @Override
    public boolean hasStableIds() {
        // Reporting unstable ids tells the list view not to rely on these chapter and paragraph
        // ids to keep expansion or selection across data changes.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        final ChapterHolder viewHolder;

        // A recycled view with no tag is treated like no view at all and inflated afresh, so the
        // cast in the else branch only meets views this method has tagged.
        if(convertView == null || convertView.getTag() == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_toc_chapter, parent, false);
            viewHolder = new ChapterHolder();
            viewHolder.title = (TextView)convertView.findViewById(R.id.row_toc_chapter_title);
            viewHolder.expandCollapseButton = (ImageButton) convertView.findViewById(R.id.chapter_expand_collapse_button);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ChapterHolder)convertView.getTag();
        }
        Chapter chapter = getGroup(groupPosition);
        viewHolder.title.setText(chapter.getTitle());
        // Chapters without paragraphs hide the toggle; INVISIBLE rather than GONE keeps its space
        // so titles stay aligned, e.g. a chapter with 0 paragraphs gets an invisible button.
        viewHolder.expandCollapseButton.setVisibility(chapter.getParagraphs().size() > 0 ? View.VISIBLE : View.INVISIBLE);
        // An expanded group shows the collapse icon and a collapsed one the expand icon, following
        // the isExpanded value the list view passes in.
        viewHolder.expandCollapseButton.setImageDrawable(mContext.getResources().getDrawable(isExpanded ? R.drawable.collapse : R.drawable.expand));

        final ChapterHolder holder = viewHolder;
        // The listener is replaced on every bind so a recycled row acts on the group it now shows;
        // it captures groupPosition and isExpanded as they were at this bind.
        viewHolder.expandCollapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is cast to ExpandableListView, so this adapter must only be attached
                // to one.
                expandCollapseGroup(groupPosition, isExpanded, (ExpandableListView) parent, holder.expandCollapseButton);
            }
        });
        return convertView;
    }

    /**
     * Chooses the action from the state captured at bind time: true collapses the group, false
     * expands it, and the button icon is switched at once to match the new state.
     */
    private void expandCollapseGroup(int groupPosition, boolean isExpanded, ExpandableListView listView, ImageButton toggleButton)
    {
        if(isExpanded)
        {
            listView.collapseGroup(groupPosition);
            toggleButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.expand));
        } else
        {
            listView.expandGroup(groupPosition);
            toggleButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.collapse));
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ParagraphHolder viewHolder;
        // Same reuse rule as group rows: only tagged views are reused, everything else is inflated
        // from the paragraph row layout.
        if(convertView == null || convertView.getTag() == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_toc_paragraph, parent, false);
            viewHolder = new ParagraphHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.row_toc_paragraph_title);
            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ParagraphHolder) convertView.getTag();
        }

        Paragraph paragraph = getChild(groupPosition, childPosition);
        viewHolder.title.setText(paragraph.getTitle());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every paragraph row is selectable, so child clicks reach the list's click listener for
        // all children.
        return true;
    }

    /**
     * Holders cache the looked-up subviews so findViewById runs only when a row is first inflated,
     * not on each rebind.
     */
    private class ChapterHolder{
        TextView title;
        ImageButton expandCollapseButton;
    }

    private class ParagraphHolder{
        TextView title;
    }
}
