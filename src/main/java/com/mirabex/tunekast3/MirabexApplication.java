/*
 * Turns off RoboGuice's annotation databases as soon as this class is loaded.
 */
package com.mirabex.tunekast3;

import android.app.Application;

import roboguice.RoboGuice;

public class MirabexApplication extends Application {

    static {
        RoboGuice.setUseAnnotationDatabases(false);
    }
}
