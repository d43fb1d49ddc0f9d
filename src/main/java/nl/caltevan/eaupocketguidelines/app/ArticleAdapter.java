/*
 * Lists articles by title with a favorite button on each row, and filters them by title text. Rows
 * are read from mFilteredArticles. On its first run the filter snapshots that list into mArticles,
 * and each run then publishes a new list into mFilteredArticles. Until setActivated(true) is
 * called, only the first two rows are shown. Tapping a row's button flips the article's favorite
 * flag, hands the article to ArticleDbHelper and broadcasts MainActivity.ACTION_UPDATE_FAVORITES
 * with the article attached.
 */
package nl.caltevan.eaupocketguidelines.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import nl.caltevan.eaupocketguidelines.app.database.ArticleDbHelper;
import nl.caltevan.eaupocketguidelines.app.models.Article;

public class ArticleAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = "EAU Articles Adapter";
    /**
     * Full list, null until the first filter run copies mFilteredArticles into it.
     */
    private ArrayList<Article> mArticles;
    /**
     * Starts as the constructor's list object itself, then is replaced by each filter result.
     */
    private ArrayList<Article> mFilteredArticles;
    private Context mContext;
    private boolean mActivated;

    /**
     * Calls notifyDataSetChanged so the list redraws with the new row limit.
     */
    public void setActivated(boolean activated) {
        this.mActivated = activated;
        notifyDataSetChanged();
    }

    private ArticleDbHelper mArticleDbHelper;

    ArticleAdapter(ArrayList<Article> articleArray, Context context, boolean activated) {
        mContext = context;
        mArticleDbHelper = new ArticleDbHelper(context);
        mFilteredArticles = articleArray;
        mActivated = activated;
    }


    @Override
    public int getCount() {
        // Example: with 5 matching articles a non-activated adapter reports 2 rows, and with 1 it
        // reports 1.
        if (!mActivated) {
            //if not activated, only show first 2 articles
            return Math.min(2, mFilteredArticles.size());
        } else {
            return mFilteredArticles.size();
        }
    }

    @Override
    public Article getItem(int position) {
        Log.i(TAG, "get item: " + position);
        return mFilteredArticles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ArticleHolder holder;
        // Recycled rows keep their ArticleHolder in the view tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_article, null);
            holder = new ArticleHolder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.row_article_title);
            holder.favoriteButton = (ImageButton) convertView.findViewById(R.id.row_article_favorite_button);
            convertView.setTag(holder);
        } else {
            holder = (ArticleHolder) convertView.getTag();
        }
        final Article article = getItem(position);
        holder.titleTextView.setText(article.getTitle());
        int drawable_id = article.isFavorite() ? R.drawable.favorites_marked : R.drawable.favorites;
        holder.favoriteButton.setImageDrawable(mContext.getResources().getDrawable(drawable_id));
        // The listener is set on every bind, so a recycled button acts on the article now shown
        // rather than the one it held before.
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the broadcast, so receivers get the article with its new
                // favorite state.
                toggleFavorite(article);
                sendFavoriteBroadcast(article);
            }
        });
        return convertView;
    }

    private void sendFavoriteBroadcast(Article article) {
        Log.i(TAG, "send broadcast for favorites");
        Intent intent = new Intent(MainActivity.ACTION_UPDATE_FAVORITES);
        intent.putExtra(MainActivity.INTENT_ARTICLE, article);
        mContext.sendBroadcast(intent);
    }

    private void toggleFavorite(Article article) {
        article.setFavorite(!article.isFavorite());
        mArticleDbHelper.toggleArticleFavorite(article);
    }

    private class ArticleHolder {
        TextView titleTextView;
        ImageButton favoriteButton;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mFilteredArticles = (ArrayList<Article>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();  // Holds the results of a filtering operation in values
                ArrayList<Article> FilteredArrList = new ArrayList<Article>();

                // The snapshot is taken only once, so later filters search the full list rather
                // than the previous result.
                if (mArticles == null) {
                    mArticles = new ArrayList<Article>(mFilteredArticles); // saves the original data in mArticles
                }

                /*******
                 *  If constraint(CharSequence that is received) is null returns the mArticles(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 *****/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mArticles.size();
                    // With an empty constraint, mFilteredArticles becomes the same list object as
                    // mArticles.
                    results.values = mArticles;
                } else {
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mArticles.size(); i++) {
                        Article data = mArticles.get(i);
                        // Case-insensitive substring match: the constraint "Bla" becomes "bla" and
                        // keeps a title such as "Bladder Cancer", because "bladder cancer"
                        // contains it.
                        if (data.getTitle().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            FilteredArrList.add(data);
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }
}
