// Stand-in for LitePal's LitePalApplication, which no registry here serves. The app uses no
// LitePal database, so this is only the Application class that BaseApplication extends.
package org.litepal;

import android.app.Application;

/**
 * Empty here; LitePal's class keeps the application context that its database calls use.
 */
public class LitePalApplication extends Application {
}
