package com.galrorix.cards.solitaire;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * Context wrapper that gives an activity resources in a chosen locale.
 */
public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    /**
     * Wraps the context so that its resources use the given language and country.
     * @param context context to wrap
     * @param lang requested language, empty to keep the current one
     * @param country requested country
     * @return the wrapped context
     */
    public static ContextWrapper wrapWithLocale(Context context, String lang, String country) {

        // lang must not be null, since equals is called on it. country is only read when the
        // language actually changes.
        Configuration config = context.getResources().getConfiguration();
        // API 24 and up keep a list of locales
        Locale sysLocale = Build.VERSION.SDK_INT >= 24 ? getLocale(config) : getLocaleLegacy(config);
        // Nothing to change when no language is requested or it is already in use
        if (lang.equals("") || sysLocale.getLanguage().equals(lang)) {
            return new LocaleContextWrapper(context);
        }
        Locale locale = new Locale(lang, country);
        // Changes the process-wide default locale, which also affects formatting outside these
        // resources.
        Locale.setDefault(locale);
        // API 24 and up keep a list of locales
        if (Build.VERSION.SDK_INT >= 24) {
            setLocale(config, locale);
        } else {
            setLocaleLegacy(config, locale);
        }

        // createConfigurationContext exists from API 17. Older versions update the base resources
        // in place.
        if (Build.VERSION.SDK_INT >= 17) {
            context = context.createConfigurationContext(config);
        } else {
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
        return new LocaleContextWrapper(context);
    }

    @SuppressWarnings("deprecation")
    public static Locale getLocaleLegacy(Configuration config) {
        return config.locale;
    }

    @SuppressWarnings("deprecation")
    public static void setLocaleLegacy(Configuration config, Locale locale) {
        config.locale = locale;
    }

    @TargetApi(24)
    public static Locale getLocale(Configuration config) {
        // The first entry is the primary locale, the one compared against lang.
        return config.getLocales().get(0);
    }

    @TargetApi(24)
    public static void setLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
    }
}
