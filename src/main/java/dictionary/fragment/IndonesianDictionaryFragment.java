/*
 * Shows the Indonesian entries in two panes: a letter list from R.array.indonesian_alphabets, and
 * the words for the letter last tapped. onCreate fills the letter list, onCreateView binds the two
 * ListViews, and onViewCreated attaches adapters and listeners. That lifecycle order is what makes
 * every field ready before a click can arrive. A letter tap replaces the words list and its
 * adapter. A word tap reads the entry at that position and opens WordMeaningActivity with its id
 * and text.
 */
package dictionary.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eltefen.indonesiantoenglishdictionary.activity.WordMeaningActivity;
import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;

import dictionary.app.core.adapter.WordListAdapter;
import app.model.DictionaryWord;
import app.dictionary.WordDatabase;

import java.util.ArrayList;

/**
 * Same layout as the English fragment, but letters come from R.array.indonesian_alphabets and
 * words from WordDatabase.searchIndonesianWords.
 */
public class IndonesianDictionaryFragment extends Fragment {

    private ListView alphabetList;
    private ListView wordList;
    private IndonesianAlphabetAdapter alphabetAdapter;
    /**
     * Shared by the letter adapter rows and the letter click listener, so position n in both means
     * the same letter.
     */
    private ArrayList<String> alphabets = new ArrayList<>();
    /**
     * Reassigned on each letter tap. The word listener indexes it with the tapped position, so it
     * must match what the word list displays.
     */
    ArrayList<DictionaryWord> words = new ArrayList<>();

    private void bindViews(View rootView) {
        alphabetList = (ListView) rootView.findViewById(R.id.alphabets);
        wordList = (ListView) rootView.findViewById(R.id.dictionary_words);
    }

    private void loadAlphabets() {
        // Clearing before adding keeps the list at exactly the resource's length, even if onCreate
        // runs again on this instance.
        alphabets.clear();
        for (String c : getResources().getStringArray(R.array.indonesian_alphabets)) {
            alphabets.add(c);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_indonesian_dictionary, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The start-up click at the end of this method calls getView(0, ...) and alphabets.get(0),
        // so the resource array must not be empty.
        alphabetAdapter = new IndonesianAlphabetAdapter(getContext(), alphabets);

        alphabetList.setAdapter(alphabetAdapter);

        alphabetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row as selected, so it can be highlighted while its words are
                // listed.
                view.setSelected(true);
                WordDatabase wordDatabase = new WordDatabase(getContext());
                words = wordDatabase.searchIndonesianWords(alphabets.get(position));
                // A new WordListAdapter is created over the new list rather than the old adapter
                // being refreshed.
                wordList.setAdapter(new WordListAdapter(getContext(), words));
            }
        });

        wordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), WordMeaningActivity.class);
                // words.get(position) assumes the list still matches the displayed rows. It does,
                // because words and the adapter are replaced together on each letter tap.
                intent.putExtra("id", words.get(position).getId());
                intent.putExtra("title", "Indonesian to English");
                intent.putExtra("word", words.get(position).getWord());
                intent.putExtra("add_to_recent", true);
                startActivity(intent);
            }
        });

        // Select the first letter so its words are listed on start
        alphabetList.performItemClick(alphabetAdapter.getView(0, null, null), 0,
                0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAlphabets();
    }

    private class IndonesianAlphabetAdapter extends ArrayAdapter<String> {

        private IndonesianAlphabetAdapter(Context context, ArrayList<String> wordList) {
            // Passing 0 as the layout id is safe here only because getView inflates its own layout
            // and never falls back to ArrayAdapter's default row.
            super(context, 0, wordList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are always inflated anew and convertView is ignored. The text comes from the
            // fragment's alphabets list, which is the list passed to super.
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            View root;
            root = layoutInflater.inflate(R.layout.thesaurus_alphabet_layout, parent, false);

            TextView alphabetView;
            alphabetView = (TextView) root.findViewById(R.id.alphabet);
            alphabetView.setText(alphabets.get(position));

            return root;
        }
    }
}
