/*
 * Loads the full English or Indonesian word list from the word database off the main thread and
 * returns it as the AsyncTask result.
 */
package com.eltefen.indonesiantoenglishdictionary.activity;

import android.content.Context;
import android.os.AsyncTask;

import app.dictionary.WordDatabase;
import app.model.WordEntry;

import java.util.ArrayList;

public class WordListLoader extends AsyncTask<Void, Void, ArrayList<WordEntry>> {

    /**
     * Starts empty so an unmatched language still returns a non-null list.
     */
    private ArrayList<WordEntry> results = new ArrayList<WordEntry>();
    private String language;
    private WordDatabase dbHelper;

    public WordListLoader(Context context, String language) {
        this.language = language;
        dbHelper = new WordDatabase(context);
    }

    @Override
    protected ArrayList<WordEntry> doInBackground(Void... params) {

        // A language containing neither "English" nor "Indonesian" returns the empty starting
        // list.
        if (language.contains("English"))
            results = dbHelper.getEnglishWords();
        else if (language.contains("Indonesian"))
            results = dbHelper.getIndonesianWords();

        // English is checked first, so a language string naming both loads the English words.
        return results;
    }
}
