/*
 * Lists recent words exactly as favorites are listed, adding no behavior of its own.
 */
package dictionary.app.core.adapter;

import android.content.Context;

import app.model.FavoriteWord;

import java.util.List;

public class RecentWordsAdapter extends FavoritesAdapter {

    public RecentWordsAdapter(Context context, List<FavoriteWord> words) {
        super(context, words);
    }
}
