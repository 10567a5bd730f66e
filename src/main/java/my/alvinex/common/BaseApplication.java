package my.alvinex.common;

import android.app.Application;

/**
 * The base of the real application that HTApplication's EngineBootstrap creates and attaches.
 */
public class BaseApplication extends Application {
}
