package com.galrorix.cards.solitaire.services;

import android.util.Log;

import java.util.Hashtable;

@SuppressWarnings("unused")
public class ServiceLocator {
    //region Statics

    static Hashtable<Class, Object> defaults;
    static Hashtable<Class, Object> overrides;
    static Hashtable<Class, Object> instances;

    /**
     * Never overrides, so an existing entry for the type is kept.
     */
    public static <T> void register(Class<T> type, ServiceFactory<T> instance) {
        register(type, instance, false);
    }

    /**
     * A null factory is ignored. With override an existing entry is replaced; without it the first
     * registration for a type wins.
     */
    public static <T> void register(Class<T> type, ServiceFactory<T> instance, boolean override) {
        initialize();
        Object current = instances.get(type);
        if (instance == null)
            return;
        if (current == null) {
            String fmt = "[%d] register service '%s' - %s";
            String msg = String.format(fmt, instances.entrySet().size(),
                    type.getSimpleName(), instance.getDescription(), override);
            Log.d("Services", msg);
            instances.put(type, instance);
        } else if (current != null && override) {
            String fmt = "[%d] register service '%s' - %s, override: %b";
            String msg = String.format(fmt, instances.entrySet().size(),
                    type.getSimpleName(), instance.getDescription(), override);
            Log.d("Services", msg);
            instances.put(type, instance);
        } else if (current != null) {
            String fmt = "[%d] service '%s' already registered";
            String msg = String.format(fmt, instances.entrySet().size(), type.getSimpleName());
            Log.d("Services", msg);
        }
    }

    /**
     * Returns whatever the factory creates on this call, not a cached instance. An unregistered
     * type throws IllegalArgumentException.
     */
    public static <T> T get(Class<T> type) {
        initialize();
        if(instances == null)
            throw new ExceptionInInitializerError();
        if (!instances.containsKey(type))
            throw new IllegalArgumentException();
        ServiceFactory factory = (ServiceFactory) instances.get(type);
        return ((T) factory.create());
    }

    private static void initialize() {
        if (defaults == null)
            defaults = new Hashtable<>();
        if (overrides == null)
            overrides = new Hashtable<>();
        if (instances == null)
            instances = new Hashtable<>(defaults);
    }

    /**
     * Clears and drops instances and overrides but leaves defaults. Always returns null; the next
     * register or get rebuilds the tables.
     */
    public static Hashtable<Class, Object> reset() {
        if(instances != null)
            instances.clear();
        if(overrides != null)
            overrides.clear();
        instances = null;
        overrides = null;
        return instances;
    }
    //endregion
}
