/*
 * Shows an article's table of contents in an ExpandableListView and forwards taps to the hosting
 * activity, which onAttach requires to implement NavigationDrawerCallbacks. setUp must supply the
 * drawer and this fragment's container before closeDrawer or isDrawerOpen do anything. setArticle
 * works only after onCreateView has built the list. A tap first closes the drawer, then reports
 * the chapter or paragraph taken from the current adapter.
 */
package nl.caltevan.eaupocketguidelines.app;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import nl.caltevan.eaupocketguidelines.app.models.Article;
import nl.caltevan.eaupocketguidelines.app.models.Chapter;
import nl.caltevan.eaupocketguidelines.app.models.Paragraph;
import nl.caltevan.eaupocketguidelines.app.models.TableOfContent;

/**
 * The contents drawer of an article: its chapters and titled paragraphs in an ExpandableListView.
 */
public class NavigationDrawerFragment extends Fragment {

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ExpandableListView mListView;

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelectedChapter(Chapter chapter);

        void onNavigationDrawerItemSelectedParagraph(Paragraph paragraph);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's name so that a host without the callbacks fails at
            // attach time instead of on the first tap.
            throw new ClassCastException(activity.toString()
                    + " must implement NavigationDrawerCallbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new ExpandableListView(getActivity());
        mListView.setBackgroundColor(Color.WHITE);
        // the chapter row has its own expand / collapse button
        mListView.setGroupIndicator(null);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                closeDrawer();
                mCallbacks.onNavigationDrawerItemSelectedChapter(((TableOfContentAdapter) parent.getExpandableListAdapter()).getGroup(groupPosition));
                // Consuming the group click keeps the tap from toggling the group, so a tap on a
                // chapter row only selects that chapter.
                return true;
            }
        });
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                closeDrawer();
                mCallbacks.onNavigationDrawerItemSelectedParagraph(((TableOfContentAdapter) parent.getExpandableListAdapter()).getChild(groupPosition, childPosition));
                // The adapter is read from the parent at click time, so it matches the article
                // last passed to setArticle.
                return true;
            }
        });
        return mListView;
    }

    /**
     * @param fragmentId   the android:id of this fragment in its activity's layout
     * @param drawerLayout the DrawerLayout containing this fragment's UI
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public void setArticle(Article article) {
        // Replaces the adapter on each call; mListView is null until onCreateView has run.
        mListView.setAdapter(new TableOfContentAdapter(new TableOfContent(article), getActivity()));
    }

    public boolean isDrawerOpen() {
        // False until setUp has supplied the drawer.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    private void closeDrawer() {
        // Before setUp this does nothing, and taps still reach the callbacks.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }
}
