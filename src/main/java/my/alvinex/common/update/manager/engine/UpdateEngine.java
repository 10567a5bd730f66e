package my.alvinex.common.update.manager.engine;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.dorvolin.release.util.Logger;

public abstract class UpdateEngine {

    /**
     * Holds one engine per concrete subclass, shared across the process.
     */
    private static Map<Class<? extends UpdateEngine>, UpdateEngine> instances = new HashMap<>();
    protected Context context;

    /**
     * Returns the cached instance of the given engine class, creating it on first use.
     * Returns null if the class cannot be instantiated.
     */
    public static synchronized <E extends UpdateEngine> E getInstance(Class<E> engineClass) {
        try {
            if (instances.containsKey(engineClass)) {
                return (E) instances.get(engineClass);
            } else {
                // Needs an accessible no-argument constructor. A failure caches nothing, so a
                // later call tries again.
                E engine = engineClass.newInstance();
                instances.put(engineClass, engine);
                return (E) instances.get(engineClass);
            }
        } catch (InstantiationException e) {
            Logger.error("热更引擎构造异常", e);
        } catch (IllegalAccessException e) {
            Logger.error("热更引擎访问异常", e);
        }

        return null;
    }

    /**
     * The next getInstance builds a fresh engine for each class.
     */
    public static synchronized void clearAll() {
        instances.clear();
    }
}
