package app.stream.io;

/**
 * The settings a MidletHost offers; nothing uses them yet.
 */
public interface Settings {
}
