package dictionary.app.core.listener;

/**
 * Marks a home screen page.
 */
public interface ScreenListener {
}
