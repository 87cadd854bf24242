/*
 * Keeps the user's Configuration in a LiveData for the screens. It is loaded once in the
 * constructor from a JSON file, or built from defaults adjusted by the device country.
 * saveConfiguration writes it back and broadcasts it within the app. updateConfiguration and
 * notifyChanged only post to the LiveData, so persisting needs a later saveConfiguration.
 */
package app.navigation;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
        // This must follow the storage and app assignments, since loading reads both.
        // LiveData.setValue here means the view model has to be built on the main thread.
        configLiveData.setValue(loadConfiguration());
    }


    private Configuration loadConfiguration() {
        String fullPath = storage.getDirectory() +
                BandData.instance.getUserConfigFileName();

        String countryCode = app.getApplicationContext().getResources().getConfiguration().locale.getCountry().toLowerCase();

        Configuration conf = Configuration.Companion.createDefault();

        // Example: a device country "GB" is lower-cased to "gb", found in the set, and the default
        // switches to miles.
        if(BandData.instance.getImperialCountries().contains(countryCode)) {
            Log.d("Configuration", "Country is " + countryCode + ", changed to imperial system");
            conf.setUnitMeasure(Configuration.UnitMeasure.UNIT_MILE);
        }

        // A stored configuration replaces the locale-based default
        if( storage.exists(fullPath) ) {
            // The country-based unit choice therefore survives only when no file exists or
            // fromJson throws. In that case the exception is printed and the adjusted default is
            // returned.
            try {
                conf = Configuration.Companion.fromJson(storage.readTextFile(fullPath));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return conf;
    }


    public final MutableLiveData<Configuration> getConfiguration() {
        return configLiveData;
    }


    /**
     * Writes the held configuration to the file loadConfiguration reads, hands it to the LiveData
     * again and sends it to NotificationListener. Called on the main thread by the screens.
     */
    public final void saveConfiguration() {
        Configuration configuration = configLiveData.getValue();
        String fullPath = storage.getDirectory() +
                BandData.instance.getUserConfigFileName();
        try {
            storage.writeTextFile(fullPath, configuration.serializeToJson());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs even if the write failed, so observers and the broadcast may get a value that is
        // not on disk. Setting the same object again still re-notifies observers.
        configLiveData.setValue(configuration);

        Intent intent = new Intent("com.re.mibandmapsBROADCAST_INTENT_ACTION_CONFIGURATION_CHANGED");
        intent.putExtra("EXTRA_CONFIGURATION", configuration);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }


    public final void notifyChanged() {
        if( configLiveData != null ) {
            // postValue may be called from any thread. Delivery happens later on the main thread,
            // and several posts before delivery reach observers as the last one only.
            configLiveData.postValue( configLiveData == null ? null : configLiveData.getValue());
        }
    }


    public final void updateConfiguration(Configuration configuration) {
        if( configLiveData != null ) {
            // Nothing is written to disk here. A saveConfiguration that runs before this post is
            // delivered still reads and saves the previous value.
            configLiveData.postValue(configuration);
        }
    }
}
