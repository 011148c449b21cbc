package org.melrodex;

import android.app.Application;

/**
 * The app's base Application.
 */
public class MelroDexApp extends Application {
}
