package co.torrafen.worldscope.app.lib.Util;

import android.content.Context;

import java.util.Locale;

/**
 * Country names for ISO 3166 alpha-2 codes, in the current locale.
 */
public class Countries {
    private static Countries instance;

    private Countries() {
    }

    public static synchronized Countries getInstance(Context context) {
        if (instance == null)
            instance = new Countries();
        return instance;
    }

    /** The country's name; an unknown code comes back as it is, and null or blank as "". */
    public String getCountryName(String isoCode) {
        if (isoCode == null || isoCode.trim().isEmpty())
            return "";
        String code = isoCode.trim().toUpperCase(Locale.ROOT);
        String name = new Locale("", code).getDisplayCountry();
        return name.isEmpty() ? code : name;
    }
}
