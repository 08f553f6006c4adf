/*
 * Sets up the SDK's process-wide state when the application starts: resource utilities, the LINE
 * SDK context, and a Dagger graph rooted at CacheModule. Subsystems are obtained from that graph,
 * or from graphs extended with their modules. They can then be stored by class with save and
 * fetched again with load.
 */
package com.linecorp.lgcore;

import android.app.Application;

import com.linecorp.game.cache.android.CacheModule;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dagger.ObjectGraph;

import jp.line.android.sdk.LineSdkContextManager;

/**
 * The application class. It holds the Dagger object graph with the cache manager and the
 * network communicator, and the subsystem objects saved by their class.
 */
public class LGCoreApplication extends Application {

    private ObjectGraph objectGraph;
    /**
     * A ConcurrentHashMap, so save and load may run on different threads; it also rejects null
     * keys and values, so saving null throws.
     */
    private final Map<Class<?>, Object> saved = new ConcurrentHashMap<Class<?>, Object>();

    /**
     * An object graph extended with more modules.
     */
    public static final class ExtendedGraph {

        private final ObjectGraph graph;

        ExtendedGraph(ObjectGraph graph) {
            this.graph = graph;
        }

        public <T> T daggerGet(Class<T> klass) {
            return graph.get(klass);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Lets LGCoreUtil.loadPreCondition read the assets before LGCore.createInstance stores
        // its own Context.
        LGResourceUtil.initialize(this);
        LineSdkContextManager.initialize(this);
        // Built last, after the SDK contexts are initialized; daggerGet and extendObjectGraph
        // throw on the null graph if called before onCreate.
        objectGraph = ObjectGraph.create(new CacheModule(this));
    }

    public <T> T daggerGet(Class<T> klass) {
        return objectGraph.get(klass);
    }

    /**
     * Returns the application graph plus the given modules; the application graph is unchanged.
     */
    public ExtendedGraph extendObjectGraph(Object... modules) {
        return new ExtendedGraph(objectGraph.plus(modules));
    }

    /**
     * Saves obj under klass, replacing what was saved before.
     */
    public <T> void save(Class<T> klass, T obj) {
        saved.put(klass, obj);
    }

    /**
     * Returns the object saved for klass; throws IllegalStateException if none was saved.
     */
    public <T> T load(Class<T> klass) {
        Object obj = saved.get(klass);
        if (obj == null) {
            throw new IllegalStateException(klass.getName() + " is not saved.");
        }
        // cast throws ClassCastException only when an object of another type was stored, which
        // save's generic signature rules out for typed callers.
        return klass.cast(obj);
    }
}
