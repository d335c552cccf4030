/*
 * Stand-in for xUtils' entry class (org.xutils.x), which no registry serves: only the two calls
 * this app makes, keeping the application and the debug switch for later use.
 */
package org.xutils;

import android.app.Application;

public final class x {

    private x() {
    }

    public static class Ext {
        private static Application app;
        private static boolean debug;

        public static void init(Application application) {
            app = application;
        }

        public static void setDebug(boolean isDebug) {
            debug = isDebug;
        }
    }
}
