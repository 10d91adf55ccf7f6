/*
 * Shows favorite words with the shared one-line word row and adds nothing to WordListAdapter.
 */
package dictionary.app.core.adapter;

import android.content.Context;

import app.model.FavoriteWord;

import java.util.List;

public class FavoritesAdapter extends WordListAdapter<FavoriteWord> {

    public FavoritesAdapter(Context context, List<FavoriteWord> words) {
        super(context, words);
    }
}
