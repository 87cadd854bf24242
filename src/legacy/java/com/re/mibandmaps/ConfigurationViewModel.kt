/*
 * Keeps the app configuration in LiveData, filling it at construction from a JSON file in internal
 * storage or from the default. Later changes go out through postValue, so observers get them
 * asynchronously.
 */
package com.re.mibandmaps

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.re.mibandmaps.model.Configuration
import com.snatik.storage.Storage

class ConfigurationViewModel(application: Application) : AndroidViewModel(application) {
    val storage = Storage(application)

    var configuration: MutableLiveData<Configuration>? = MutableLiveData()

    init {
        configuration?.value = loadConfigurationFromStorage()
        Log.e("ConfigurationViewModel", "created")
    }

    private fun loadConfigurationFromStorage(): Configuration {
        val confPath = storage.internalFilesDirectory + Constants.CONFIGURATION_FILE_PATH

        return if(storage.isFileExist(confPath)){
            // Any exception while reading or parsing falls back to the default, so a corrupt file
            // does not stop construction.
            try{
                Configuration.deserializeFromJson(storage.readTextFile(confPath))
            }catch(ex:Exception){
                Configuration.defaultConfiguration
            }
        }else{
            Configuration.defaultConfiguration
        }
    }

    fun notifyConfigurationChanged() {
        // Re-posts the current object so observers run again even though the reference is
        // unchanged.
        configuration?.postValue(configuration?.value)
    }

    fun postConfiguration(config: Configuration?) {
        configuration?.postValue(config)
    }
}
