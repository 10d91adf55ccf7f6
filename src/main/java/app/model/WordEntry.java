package app.model;

/**
 * A word of the English or Indonesian list that SplashActivity loads.
 */
public class WordEntry extends DictionaryWord {
}
