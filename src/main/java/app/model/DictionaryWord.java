/*
 * A plain mutable holder for a word and its id, and the base type that the other word models and
 * WordListAdapter build on.
 */
package app.model;

/**
 * A row of the word table: its id and the word itself.
 */
public class DictionaryWord {
    private int id;
    private String word;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
