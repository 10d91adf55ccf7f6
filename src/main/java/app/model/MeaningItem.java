/*
 * A mutable holder for a single meaning string, set and read through accessors.
 */
package app.model;

/**
 * One translation of a word.
 */
public class MeaningItem {
    private String meaning;

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }
}
