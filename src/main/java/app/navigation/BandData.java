/*
 * Holds fixed lookup data, built once when the class is first loaded and shared through the single
 * instance. The data covers the user configuration file name, a list of single-character strings,
 * distance steps, supported locales, country codes that switch units, reroute message texts, the
 * band catalog and unit name lists. All fields are final and are filled by the private
 * constructor. ConfigViewModel reads the file name and the country set from here.
 */
package app.navigation;

import com.re.mibandmaps.R;
import com.re.mibandmaps.model.Band;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class BandData {
    /**
     * Created eagerly during class initialization, so every field is filled before any caller can
     * reach instance. The private constructor keeps this the only object.
     */
    public static final BandData instance = new BandData();

    public final String getUserConfigFileName() {
        return userConfigFileName;
    }

    /**
     * Begins with File.separator so callers can append it straight to a directory string without
     * adding a separator. For example, with separator "/" a directory "dir" yields
     * "dir/user_configuration.json", as ConfigViewModel builds it.
     */
    private final String userConfigFileName;

    /**
     * Twelve strings: the plain "-" followed by eleven single characters written as escapes.
     */
    private final List<String> dashes;

    public final List<String> getDashes() {
        return dashes;
    }

    /**
     * Matched against lower-cased country codes, so entries must stay lower case. A device country
     * "US" becomes "us" and is found.
     */
    private final Set<String> imperialCountries;
    
    public final Set<String> getImperialCountries() {
        return imperialCountries;
    }

    /**
     * Returned by its getter as the live ArrayList, not a copy, so an element added or removed by
     * one caller is seen by every later caller of the shared instance.
     */
    private final ArrayList<String> kmUnitNames;
    
    public final ArrayList<String> getKmUnitNames() {
        return kmUnitNames;
    }

    /**
     * Shared through its getter as the live ArrayList, like kmUnitNames. The Locale constructor
     * lower-cases the language and upper-cases the country, so the one regional entry ends up with
     * country "BR".
     */
    private final ArrayList<Locale> supportedLocales;
    
    public final ArrayList<Locale> getSupportedLocales() {
        return supportedLocales;
    }

    /**
     * Seventeen ascending values from 0 to 10000: spaced 10 apart up to 50, 100 apart from 100 to
     * 500 and 1000 apart from 1000 to 5000, then a last step to 10000. The getter returns the
     * array itself, so a caller writing into it changes it for everyone.
     */
    private final Integer[] distanceSteps;
    
    public final Integer[] getDistanceSteps() {
        return this.distanceSteps;
    }

    private final ArrayList<String> mileUnitNames;
    
    public final ArrayList<String> getMileUnitNames() {
        return mileUnitNames;
    }

    /**
     * Built from a literal list of texts in many languages. Being a Set, entries repeated in that
     * list, such as "Rerouting..." and "Nagre-reroute...", are stored once, so its size is below
     * the number of literals. Lookups compare whole strings exactly, so case, spacing and trailing
     * characters must match.
     */
    private final Set<String> rerouteMessages;
    
    public final Set<String> getRerouteMessages() {
        return rerouteMessages;
    }

    /**
     * Eight entries in fixed order, each pairing a BandModel constant with a display name and two
     * drawable resource IDs.
     */
    private final List<Band> bands;
    
    public final List<Band> getBands() {
        return bands;
    }

    /**
     * Runs exactly once, from the static initializer of instance. It only fills fields and reads
     * nothing beyond File.separator and the generated resource IDs.
     */
    private BandData() {
        userConfigFileName = File.separator + "user_configuration.json";
        dashes = CollectionsKt.listOf(new String[]{"-", "\u1806", "\u2010", "\u2011", "\u2012", "\u2013",
                "\u2014", "\u2015", "\u207b", "\u208b", "\u2212", "\ufe58"});
        distanceSteps = new Integer[]{0, 10, 20, 30, 40, 50, 100, 200, 300, 400, 500, 1000, 2000, 3000, 4000, 5000, 10000};
        supportedLocales = CollectionsKt.arrayListOf(new Locale[]{
                new Locale("it"),
                new Locale("en"),
                new Locale("es"),
                new Locale("de"),
                new Locale("fr"),
                new Locale("pt"),
                new Locale("pt", "br"),
                new Locale("cs"),
                new Locale("pl"),
                new Locale("ru"),
                new Locale("uk"),
                new Locale("zh")
        });
        
        // Country codes as returned by Locale.getCountry(), lower-cased
        imperialCountries = SetsKt.setOf(new String[]{"us", "gb"});
        
        rerouteMessages = SetsKt.setOf(new String[]{
                "Nagre-reroute...", "Redirigiendo...",
                "Se reconfigureaz\u0103 traseul...",
                "\u0c30\u0c40\u0c30\u0c42\u0c1f\u0c4d \u0c1a\u0c47\u0c38\u0c4d\u0c24\u0c4b\u0c02\u0c26\u0c3f...",
                "\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u043c\u0430\u0440\u0448\u0440\u0443\u0442\u0430...",
                "Nagre-reroute...", "\u6b63\u5728\u8b8a\u66f4\u8def\u7dda...", "Rielaborazione percorso...",
                "S'est\u00e0 tornant a calcular la ruta...", "Endurbeini...", "P\u0159esm\u011brov\u00e1n\u00ed...",
                "\u6b63\u5728\u66f4\u6539\u8def\u7ebf...", "Mengubah rute...",
                "\u7d4c\u8def\u306e\u518d\u691c\u7d22\u4e2d...",
                "\u03a5\u03c0\u03bf\u03bb\u03bf\u03b3\u03b9\u03c3\u03bc\u03cc\u03c2 \u03b4\u03b9\u03b1\u03b4\u03c1\u03bf\u03bc\u03ae\u03c2...",
                "Notiek jauna mar\u0161ruta izstr\u0101d\u0101\u0161ana...", "Beregner ny rute...",
                "\u092e\u093e\u0930\u094d\u0917 \u092c\u0926\u0932\u0924 \u0906\u0939\u0947...",
                "\u0411\u0430\u0493\u044b\u0442 \u04e9\u0437\u0433\u0435\u0440\u0442\u0456\u043b\u0443\u0434\u0435...",
                "\u041a\u0430\u0439\u0440\u0430 \u043c\u0430\u0440\u0448\u0440\u0443\u0442\u0442\u0430\u043b\u0443\u0443\u0434\u0430...",
                "\u0ab0\u0ab8\u0acd\u0aa4\u0acb \u0aac\u0aa6\u0ab2\u0abe\u0aaf \u0a9b\u0ac7...",
                "\u041c\u0430\u0440\u0448\u0440\u0443\u0442\u044b\u0433 \u04e9\u04e9\u0440\u0447\u0438\u043b\u0436 \u0431\u0430\u0439\u043d\u0430...",
                "Rerouting...", "Melencongkan...", "\u6b63\u5728\u8b8a\u66f4\u8def\u7dda...",
                "\u1780\u17c6\u1796\u17bb\u1784\u200b\u1792\u17d2\u179c\u17be\u200b\u178a\u17c6\u178e\u17be\u179a\u200b\u17a1\u17be\u1784\u179c\u17b7\u1789...",
                "Tra\u00e7ando novo trajeto...",
                "\u0546\u0578\u0580 \u0565\u0580\u0569\u0578\u0582\u0572\u056b\u0576\u0565\u0580...",
                "\u12a5\u1295\u12f0\u1308\u1293 \u1260\u121b\u1235\u1218\u122d \u120b\u12ed...", "Rerouting...",
                "Marshrut o'zgartirilmoqda\u2026", "Calcul du nouvel itin\u00e9raire...", "Zmieniam tras\u0119...",
                "\u0110ang \u0111\u1ecbnh tuy\u1ebfn l\u1ea1i...", "Po vendos itinerar t\u00eb ri...",
                "Ber\u00e4knar ny rutt...", "Preusmerjanje ...", "Trasa sa prepo\u010d\u00edtava\u2026",
                "\u0631\u0627\u0633\u062a\u06c1 \u062a\u0628\u062f\u06cc\u0644 \u06a9\u0631 \u0631\u06c1\u0627 \u06c1\u06d2\u2026",
                "Inachagua njia mbadala...", "A redireccionar...", "Yeni yollar belirleniyor...",
                "\u0bae\u0bb1\u0bc1\u0bb5\u0bb4\u0bbf \u0b85\u0bae\u0bc8\u0b95\u0bcd\u0b95\u0bbf\u0bb1\u0ba4\u0bc1...",
                "\u0e01\u0e33\u0e25\u0e31\u0e07\u0e01\u0e33\u0e2b\u0e19\u0e14\u0e40\u0e2a\u0e49\u0e19\u0e17\u0e32\u0e07\u0e43\u0e2b\u0e21\u0e48...",
                "\u062f\u0631 \u062d\u0627\u0644 \u0645\u0633\u06cc\u0631\u062f\u0647\u06cc \u0645\u062c\u062f\u062f...",
                "I\u0161 naujo nustatomas mar\u0161rutas...",
                "\u0e81\u0eb3\u0ea5\u0eb1\u0e87\u0e9b\u0ec8\u0ebd\u0e99\u0ec0\u0eaa\u0eb1\u0ec9\u0e99\u0e97\u0eb2\u0e87...",
                "\u05de\u05ea\u05d1\u05e6\u05e2 \u05e0\u05d9\u05ea\u05d5\u05d1 \u05de\u05d7\u05d3\u05e9...", "Rerouting...",
                "Reititet\u00e4\u00e4n uudelleen...", "Rerouting...", "Calcul du nouvel itin\u00e9raire\u2026",
                "Redireccionando...", "Marsruudi muutmine...", "Preusmjeravanje...", "\u00dajratervez\u00e9s...",
                "Route wordt gewijzigd...",
                "\u041c\u0430\u0440\u0448\u0440\u0443\u0442\u044a\u0442 \u0441\u0435 \u043f\u0440\u043e\u043c\u0435\u043d\u044f...",
                "\u09b0\u09c1\u099f \u09aa\u09b0\u09bf\u09ac\u09b0\u09cd\u09a4\u09a8 \u0995\u09b0\u09be \u09b9\u099a\u09cd\u099b\u09c7...",
                "\u0926\u093f\u0936\u093e \u092a\u0930\u093f\u0935\u0930\u094d\u0924\u0928 \u0917\u0930\u094d\u0926\u0948...",
                "Nuwe roete \u2026", "Finner ny rute ...",
                "\u092b\u093f\u0930 \u0938\u0947 \u0930\u093e\u0938\u094d\u0924\u093e \u092c\u0924\u093e \u0930\u0939\u093e \u0939\u0948...",
                "\u10d0\u10ee\u10d0\u10da\u10d8 \u10db\u10d0\u10e0\u10e8\u10e0\u10e3\u10e2\u10d8\u10e0\u10d4\u10d1\u10d0 ...",
                "Route wird neu berechnet...", "Mar\u015frut d\u0259yi\u015fdirilir...",
                "\uacbd\ub85c \uc7ac\uc124\uc815 \uc911...",
                "\u0d2e\u0d31\u0d4d\u0d31\u0d4a\u0d30\u0d41\u0d35\u0d34\u0d3f \u0d28\u0d3f\u0d7c\u0d26\u0d4d\u0d26\u0d47\u0d36\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d28\u0d4d\u0d28\u0d41...",
                "\u0421\u0435 \u043f\u0440\u043e\u043c\u0435\u043d\u0443\u0432\u0430 \u043c\u0430\u0440\u0448\u0440\u0443\u0442\u0430\u0442\u0430...",
                "\u0cae\u0cbe\u0cb0\u0ccd\u0c97 \u0cac\u0ca6\u0cb2\u0cbe\u0caf\u0cbf\u0cb8\u0cc1\u0ca4\u0ccd\u0ca4\u0cbf\u0ca6\u0cc6 ...",
                "\u101c\u1019\u103a\u1038\u1000\u1031\u102c\u1004\u103a\u1038\u1015\u103c\u1031\u102c\u1004\u103a\u1038\u1014\u1031\u101e\u100a\u103a...",
                "\u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u062a\u0648\u062c\u064a\u0647...",
                "\u6b63\u5728\u66f4\u6539\u8def\u7ebf...",
                "\u041f\u0440\u043e\u043a\u043b\u0430\u0434\u0430\u043d\u043d\u044f \u043d\u043e\u0432\u043e\u0433\u043e \u043c\u0430\u0440\u0448\u0440\u0443\u0442\u0443...",
                "\u041e\u0434\u0440\u0435\u0452\u0438\u0432\u0430\u045a\u0435 \u043d\u043e\u0432\u0435 \u043f\u0443\u0442\u0430\u045a\u0435...",
                "\u0a2a\u0a25 \u0a2c\u0a26\u0a32 \u0a30\u0a3f\u0a39\u0a3e \u0a39\u0a48...",
                "\u0db8\u0dcf\u0dbb\u0dca\u0d9c \u0dc3\u0dd0\u0d9a\u0dc3\u0dd9\u0db8\u0dd2\u0db1\u0dca...",
                "Odre\u0111ivanje nove putanje..."
        });

        // The list order here is the order callers of getBands see.
        bands = CollectionsKt.listOf(new Band[]{
                new Band(Band.BandModel.MI_BAND_7, "Mi Band 7", R.drawable.mi_band_7, R.drawable.mi_band_7_front),
                new Band(Band.BandModel.MI_BAND_6, "Mi Band 6", R.drawable.mi_band_6, R.drawable.mi_band_6_front),
                new Band(Band.BandModel.MI_BAND_5, "Mi Band 5", R.drawable.mi_band_5, R.drawable.mi_band_5_front),
                new Band(Band.BandModel.MI_BAND_4, "Mi Band 4", R.drawable.mi_band_4, R.drawable.mi_band_4_front),
                new Band(Band.BandModel.MI_BAND_3, "Mi Band 3", R.drawable.mi_band_3, R.drawable.mi_band_3_front),
                new Band(Band.BandModel.AMAZFIT_BAND_5, "Amazfit Band 5", R.drawable.amazfit_band_5, R.drawable.amazfit_band_5_front),
                new Band(Band.BandModel.AMAZFIT_BIP, "Amazfit Bip / Bip S / Bip Lite / Bip U", R.drawable.amazfit_bip, R.drawable.amazfit_bip_front),
                new Band(Band.BandModel.AMAZFIT_COR, "Amazfit Cor / Cor 2", R.drawable.amazfit_cor, R.drawable.amazfit_cor_front)
        });
        
        // Six labels, among them the Latin "mil" and "mi". As an ArrayList it keeps this order and
        // any repeated entry, and its getter hands out the live list.
        mileUnitNames = CollectionsKt.arrayListOf(new String[]{
                "\u092e\u0940\u0932", "mil", "\u0e44\u0e21\u0e25\u0e4c",
                "\u043c\u043b", "\u043c\u0438\u043b.", "mi"
        });

        // Eleven labels, the last being "km". A list keeps their order and any repeats, unlike the
        // Set used for the reroute texts.
        kmUnitNames = CollectionsKt.arrayListOf(new String[]{
                "\u056f\u0574", "\u0915\u093f\u0970\u092e\u093f\u0970", "\u0e01\u0e21.",
                "\u043a\u043c", "\u043a\u043c", "\u03c7\u03bb\u03bc.",
                "\u10d9\u10db", "\u1782.\u1798", "\u0e81\u0ea1",
                "\u516c\u91cc", "km"
        });
    }
}
