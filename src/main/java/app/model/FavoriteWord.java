/*
 * Adds a language code to a word row, so one list can hold words of both languages.
 */
package app.model;

/**
 * A favorite or recent word with its language: langId 1 is English, 0 Indonesian.
 */
public class FavoriteWord extends DictionaryWord {
    private int langId;

    public int getLangId() {
        return langId;
    }

    public void setLangId(int langId) {
        this.langId = langId;
    }
}
