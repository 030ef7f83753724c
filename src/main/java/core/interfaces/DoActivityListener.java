package core.interfaces;

/**
 * Marker for everything a page view dispatches to its module listeners.
 */
public interface DoActivityListener {
}
