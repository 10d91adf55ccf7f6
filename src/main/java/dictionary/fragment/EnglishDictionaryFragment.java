/*
 * Shows the English entries in two panes: a list of letters, and a list of the words for whichever
 * letter was last tapped. The letters are read from a string-array resource in onCreate.
 * onCreateView binds both lists, and onViewCreated attaches the adapters and listeners, so the
 * lifecycle order ensures alphabets and both ListViews exist before they are used. Tapping a
 * letter queries WordDatabase and replaces both the word adapter and the words list. Tapping a
 * word reads that same list by position and opens WordMeaningActivity.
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
 * Letter list on the left and words for the tapped letter on the right. Letters come from
 * R.array.english_alphabets and words from WordDatabase.searchEnglishWords.
 */
public class EnglishDictionaryFragment extends Fragment {

    private ListView alphabetList;
    private ListView wordList;
    private TextView alphabetView;
    private EnglishAlphabetAdapter alphabetAdapter;
    /**
     * Filled once in onCreate and handed to the letter adapter, so the adapter rows and the letter
     * click listener index the same list.
     */
    private ArrayList<String> alphabets = new ArrayList<>();
    /**
     * Replaced by a new list on every letter tap. The word click listener reads it by position, so
     * it must stay the list that the current WordListAdapter shows.
     */
    private ArrayList<DictionaryWord> words = new ArrayList<>();

    private void bindViews(View rootView) {
        alphabetList = (ListView) rootView.findViewById(R.id.alphabets);
        wordList = (ListView) rootView.findViewById(R.id.dictionary_words);
    }

    private void loadAlphabets() {
        // Cleared first, so a repeated onCreate on this instance does not append the letters a
        // second time.
        alphabets.clear();
        for (String c : getResources().getStringArray(R.array.english_alphabets)) {
            alphabets.add(c);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_english_dictionary, container, false);
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built after loadAlphabets has run in onCreate. The start-up click below calls getView(0,
        // ...) and alphabets.get(0), so the letter array must hold at least one entry.
        alphabetAdapter = new EnglishAlphabetAdapter(getContext(), alphabets);

        alphabetList.setAdapter(alphabetAdapter);
        alphabetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                // A new WordDatabase is opened for each tap, and nothing is kept from one tap to
                // the next.
                WordDatabase wordDatabase = new WordDatabase(getContext());
                words = wordDatabase.searchEnglishWords(alphabets.get(position));
                // A fresh adapter is set rather than the old one being updated, because words now
                // refers to a different list object.
                wordList.setAdapter(new WordListAdapter(getContext(), words));
            }
        });

        wordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), WordMeaningActivity.class);
                intent.putExtra("id", words.get(position).getId());
                intent.putExtra("title", "English to Indonesian");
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

    private class EnglishAlphabetAdapter extends ArrayAdapter<String> {

        private EnglishAlphabetAdapter(Context context, ArrayList<String> wordList) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // ArrayAdapter's built-in row.
            super(context, 0, wordList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and ignores convertView. Each call also overwrites the
            // fragment's alphabetView field, so that field only refers to the most recently built
            // row.
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            View root;
            root = layoutInflater.inflate(R.layout.thesaurus_alphabet_layout, parent, false);

            alphabetView = (TextView) root.findViewById(R.id.alphabet);
            alphabetView.setText(alphabets.get(position));

            return root;
        }
    }
}
