/*
 * Keeps a static, process-wide registry from a class to the factory that builds its service. Each
 * register and get first calls initialize, which lazily creates the tables and seeds factories
 * from a copy of defaults. get asks the factory on every call, so whether callers share one
 * instance depends on the factory. reset drops factories and overrides so the next call rebuilds
 * them from defaults.
 */
package com.galrorix.cards.solitaire.services;

import android.util.Log;

import java.util.Hashtable;

@SuppressWarnings("unused")
public class ServiceLocator {
    //region Statics

    static Hashtable<Class, Object> defaults;
    static Hashtable<Class, Object> overrides;
    static Hashtable<Class, Object> factories;

    public static <T> void register(Class<T> type, ServiceFactory<T> factory) {
        register(type, factory, false);
    }

    /**
     * A null factory is ignored; an existing entry is replaced only when override is true,
     * otherwise the first registration wins and a note is logged.
     */
    public static <T> void register(Class<T> type, ServiceFactory<T> factory, boolean override) {
        initialize();
        Object current = factories.get(type);
        if (factory == null)
            return;
        if (current == null) {
            String fmt = "[%d] register service '%s' - %s";
            // The bracketed count is the table size before this put, so the first registration
            // logs [0].
            String msg = String.format(fmt, factories.entrySet().size(),
                    type.getSimpleName(), factory.getDescription(), override);
            Log.d("Services", msg);
            factories.put(type, factory);
        } else if (current != null && override) {
            String fmt = "[%d] register service '%s' - %s, override: %b";
            String msg = String.format(fmt, factories.entrySet().size(),
                    type.getSimpleName(), factory.getDescription(), override);
            Log.d("Services", msg);
            factories.put(type, factory);
        } else if (current != null) {
            String fmt = "[%d] service '%s' already registered";
            String msg = String.format(fmt, factories.entrySet().size(), type.getSimpleName());
            Log.d("Services", msg);
        }
    }

    /**
     * Throws IllegalArgumentException for an unregistered type; Hashtable also rejects a null type
     * with a NullPointerException.
     */
    public static <T> T get(Class<T> type) {
        initialize();
        if(factories == null)
            throw new ExceptionInInitializerError();
        if (!factories.containsKey(type))
            throw new IllegalArgumentException();
        ServiceFactory factory = (ServiceFactory) factories.get(type);
        return ((T) factory.create());
    }

    private static void initialize() {
        if (defaults == null)
            defaults = new Hashtable<>();
        if (overrides == null)
            overrides = new Hashtable<>();
        if (factories == null)
            factories = new Hashtable<>(defaults);
    }

    /**
     * Clears and drops factories and overrides but leaves defaults. Always returns null; the next
     * register or get rebuilds the tables.
     */
    public static Hashtable<Class, Object> reset() {
        if(factories != null)
            factories.clear();
        if(overrides != null)
            overrides.clear();
        factories = null;
        overrides = null;
        return factories;
    }
    //endregion
}
