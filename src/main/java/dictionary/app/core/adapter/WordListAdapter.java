/*
 * Backs a list with the given words and shows each word's text in the platform's single-line row
 * layout.
 */
package dictionary.app.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.DictionaryWord;

import java.util.List;

/**
 * List rows that show each word.
 */
public class WordListAdapter<T extends DictionaryWord> extends ArrayAdapter<T> {

    public WordListAdapter(Context context, List<T> words) {
        super(context, android.R.layout.simple_list_item_1, words);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_list_item_1 is a lone TextView. Setting the word replaces
        // the toString text ArrayAdapter put there, and recycled rows are rebound the same way.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getWord());
        return row;
    }
}
