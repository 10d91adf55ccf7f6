/*
 * Extends the word row with one meaning and its category, so a word with several meanings needs
 * one instance per meaning.
 */
package app.model;

/**
 * A word with one of its meanings and the part of speech of that meaning.
 */
public class WordDetail extends DictionaryWord {
    private String meaning;
    private String category;

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
