package app.stream;

/**
 * The file root a MidletHost offers; nothing uses it yet.
 */
public interface FileRoot {
}
