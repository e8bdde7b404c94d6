/*
 * Lists the MIDlet lifecycle calls, display, application properties, file root and settings that
 * the rest of the code reaches through one host.
 */
package app.stream;

import app.stream.io.Settings;

import javax.microedition.lcdui.Display;

/**
 * Abstracts the MIDlet features used by the application.
 */
public interface MidletHost {

    void destroyApp(boolean force);

    void startApp();

    void notifyPaused();

    void notifyDestroyed();

    Display getDisplay();

    String getAppProperty(String key);

    FileRoot getFileRoot();

    Settings getSettings();

    boolean isActive();
}
