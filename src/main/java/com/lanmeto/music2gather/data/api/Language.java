/*
 * Maps API language tags to enum constants and reads the device and app language settings.
 */
package com.lanmeto.music2gather.data.api;

import android.os.Build;
import android.support.annotation.NonNull;

import com.lanmeto.music2gather.M2GApp;
import com.lanmeto.music2gather.R;

import java.util.Locale;

/**
 * Language tags as sent to the API (e.g. "en", "zh-Hant").
 */
public enum Language {
    UNKNOWN("unknown"),
    EN("en"),
    ZH_HANT("zh-Hant"),
    ZH_HANS("zh-Hans");

    public final String value;

    Language(String _value) {
        this.value = _value;
    }

    /**
     * On API 24 and later, reads the first entry of the configuration's locale list. Older
     * releases use the single deprecated locale field.
     */
    public static Locale getCurrentLocal() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? M2GApp.getInstance().getResources().getConfiguration().getLocales().get(0)
                : M2GApp.getInstance().getResources().getConfiguration().locale;
    }

    @NonNull
    public static Language current() {
        String language = M2GApp.getInstance().getString(R.string.api_lang_code);
        if (Language.ZH_HANT.toString().equals(language)) return Language.ZH_HANT;
        if (Language.ZH_HANS.toString().equals(language)) return Language.ZH_HANS;
        return Language.EN;
    }

    @NonNull
    public static Language from(String language) {
        for (Language type : Language.values()) {
            if (type.value.equals(language))
                return type;
        }
        return Language.UNKNOWN;
    }

    @Override
    public String toString() { return value; }
}
