package app.util;

import java.util.Locale;

/** Locale utilities: language tag parsing and locale matching. */
public abstract class LocaleUtils {

    /**
     * en-XA and ar-XB are matched only by exact equality, never by language.
     */
    public static final Locale[] PSEUDO_LOCALES = {new Locale("en", "XA"), new Locale("ar", "XB")};

    /** Parses a BCP-47 language tag into a Locale. */
    public static Locale parseLocaleTag(String tag) {
        return Locale.forLanguageTag(tag);
    }

    /**
     * Returns true if two locales are equal, or share the language and the same derived key
     * (or, when that key is empty, a compatible country). Pseudolocales never match others.
     */
    public static boolean areLocalesEquivalent(Locale a, Locale b) {
        if (a.equals(b)) {
            return true;
        }
        if (!a.getLanguage().equals(b.getLanguage())) {
            return false;
        }
        // Checked after the language test. A pseudolocale still equals itself through the first
        // test, but matches no other locale of its language.
        for (Locale pseudo : PSEUDO_LOCALES) {
            if (pseudo.equals(a)) return false;
        }
        for (Locale pseudo : PSEUDO_LOCALES) {
            if (pseudo.equals(b)) return false;
        }
        String baseLanguageA = L.a_2.c(L.a_2.a(L.a_2.b(a)));
        // Empty key means only a's country decides. For example, en matches en-GB, but en-US does
        // not match en.
        if (baseLanguageA.isEmpty()) {
            String countryA = a.getCountry();
            if (!countryA.isEmpty()) {
                String countryB = b.getCountry();
                if (!countryA.equals(countryB)) {
                    return false;
                }
            }
            return true;
        }
        String baseLanguageB = L.a_2.c(L.a_2.a(L.a_2.b(b)));
        return baseLanguageA.equals(baseLanguageB);
    }
}
