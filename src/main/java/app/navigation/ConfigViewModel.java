package app.navigation;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import storage.FileStorage;

import com.re.mibandmaps.model.Configuration;

import kotlin.jvm.internal.Intrinsics;

/**
 * To be used in order to retrieve user configurations
 */
public final class ConfigViewModel extends AndroidViewModel {

    private Application app;
    private final FileStorage storage;
    private MutableLiveData<Configuration> configLiveData;


    public ConfigViewModel(Application app) {
        super(app);
        Intrinsics.checkNotNullParameter(app, "app");
        this.app = app;
        storage = new FileStorage(app);
        configLiveData = new MutableLiveData<>();
        // The configuration is loaded once, when the view model is created.
        configLiveData.l(loadConfiguration());
    }


    private Configuration loadConfiguration() {
        // The file name starts with File.separator, so it is joined to the directory without
        // adding one.
        String fullPath = storage.getDirectory() +
                BandData.instance.getUserConfigFileName();

        // Lower-cased to match the entries of getImperialCountries.
        String countryCode = app.getApplicationContext().getResources().getConfiguration().locale.getCountry().toLowerCase();

        Configuration conf = Configuration.Companion.getDefault();

        if(BandData.instance.getImperialCountries().contains(countryCode)) {
            Log.d("Configuration", "Country is " + countryCode + ", changed to imperial system");
            // Only the unit changes; the rest of the default stays as is.
            conf.setUnitMeasure(Configuration.UnitMeasure.UNIT_MILE);
        }

        // A stored configuration replaces the locale-based default
        if( storage.exists(fullPath) ) {
            try {
                // Replaces the whole object, including the unit chosen from the locale above.
                conf = Configuration.Companion.fromJson(storage.readTextFile(fullPath));
            } catch (Exception ex) {
                // On a read or parse failure the locale-based default is kept.
                ex.printStackTrace();
            }
        }

        return conf;
    }


    public final MutableLiveData<Configuration> getConfigLiveData() {
        return configLiveData;
    }


    public final void notifyChanged() {
        if( configLiveData != null ) {
            // Hands back the currently held Configuration unchanged; no new object is created.
            configLiveData.j( configLiveData == null ? null : configLiveData.getValue());
        }
    }


    public final void updateConfiguration(Configuration configuration) {
        if( configLiveData != null ) {
            configLiveData.j(configuration);
        }
    }
}
