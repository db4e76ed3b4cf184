package com.belrazo.binder.ui.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A Context whose resources are read in the given locale (the base Context's own when null), so
 * that texts can be made in a language other than the app's.
 */
public class MXContextWrapper extends ContextWrapper {

    public MXContextWrapper(Context base, Locale locale) {
        super(localized(base, locale));
    }

    private static Context localized(Context base, Locale locale) {
        if (locale == null) {
            return base;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
