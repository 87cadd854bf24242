/*
 * Runs as background work that downloads a model index, fetches each listed model image and saves
 * it to internal storage. It tracks the installed index version in the default shared preferences.
 * doWork drives the flow: it compares the remote version with the stored one, collects the images
 * in a map, passes them to storeModels, records a version and sends a local broadcast. A failed
 * index response or any exception returns RETRY.
 */
package com.re.mibandmaps

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import androidx.work.Worker
import com.snatik.storage.Storage
import java.io.File
import org.json.JSONObject

class ModelsUpdateWorker : Worker() {

    private fun storeModels(app:Storage, models: Map<String, Bitmap>) {
        Log.e("ModelsUpdateWorker", "Storing files")

        var path:String;
        if (!app.isDirectoryExists(app.internalFilesDirectory + Constants.MODELS_DIRECTORY_PATH)) {
            app.createDirectory(app.internalFilesDirectory + Constants.MODELS_DIRECTORY_PATH)
        }

        val modelsDirectory = app.internalFilesDirectory + Constants.MODELS_DIRECTORY_PATH
        for(model in models) {
            path = modelsDirectory + File.separator + model.key
            // Model names come from the remote index, so each resolved path must stay under the
            // models directory; a key such as ../a.png resolves one level up and is skipped.
            if (!isInsideDirectory(modelsDirectory, path)) {
                Log.e("ModelsUpdateWorker", "Skipping model with invalid name: " + model.key)
                continue
            }
            app.createFile(path, model.value)
        }
    }

    private fun isInsideDirectory(directory: String, path: String): Boolean {
        val base = File(directory).canonicalPath
        val target = File(path).canonicalPath
        // Canonical paths resolve .. segments before comparing, and the appended separator also
        // rejects the directory itself or a sibling whose name starts with the same text.
        return target.startsWith(base + File.separator)
    }

    private fun storeVersion(pref: SharedPreferences, version:Int) {
        pref.edit().putInt("LAST_MODELS_VERSION_KEY", version).apply()
    }

    private fun storedVersion(pref: SharedPreferences): Int {
        // The default of 0 means any index version above 0 starts the first download.
        return pref.getInt("LAST_MODELS_VERSION_KEY", 0)
    }

    override fun doWork(): Result {
        Log.e("ModelsUpdateWorker", "doWork")
        val service = ServiceGenerator.modelsApi
        val remoteModels = mutableMapOf<String, Bitmap>()
        val app = Storage(applicationContext)
        val pref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        try {
            val versionResponse = service.update().execute()
            if (!versionResponse.isSuccessful) {
                return Result.RETRY
            }
            val json = JSONObject(versionResponse.body()?.string())
            val version = json.getInt("version")
            if (version > storedVersion(pref)) {
                val models = json.getJSONArray("models")
                // stays true only while every image download succeeds
                var fail = true
                for(i in 0 until models.length()) {
                    val imageResponse = service.getImage(models.get(i).toString()).execute()
                    fail = fail && imageResponse.isSuccessful
                    imageResponse.body()?.let { remoteModels.put(models.get(i).toString(), it.byteStream().toBitmap()) }
                }
                storeModels(app, remoteModels)
                if (fail) {
                    storeVersion(pref, json.getInt("version"))
                } else {
                    // Storing -1 after a partial download keeps every index version of 0 or more
                    // newer than the stored one, so the next run fetches all models again.
                    storeVersion(pref, -1)
                }
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent("com.re.mibandmapsACTION_MODELS_UPDATED"))
                Log.e("ModelsUpdateWorker", "Models downloaded")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return Result.RETRY
        }

        return Result.SUCCESS
    }
}
