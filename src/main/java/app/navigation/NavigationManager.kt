package app.navigation

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.service.notification.StatusBarNotification
import android.util.Log

import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat

import com.github.javiersantos.piracychecker.PiracyChecker
import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError
import com.github.javiersantos.piracychecker.enums.PirateApp
import app.direction.DirectionUpdate
import com.re.mibandmaps.R
import com.re.mibandmaps.model.Configuration
import storage.FileStorage

import java.util.Date

/**
 * Takes posted and removed notifications and decides which direction updates reach the band. It
 * also keeps the configuration, parser and formatter matched to each other.
 */
class NavigationManager(val context: Context) {

    interface ConfigurationListener {
        fun onConfigurationChanged(configuration: Configuration?)
    }

    val TAG: String? = javaClass.simpleName

    var notificationManager: NotificationManager? = null
    var notificationParser: NotificationParser? = null
    var directionFormatter: DirectionFormatter? = null

    var currentDirectionUpdate: DirectionUpdate? = null
    var previousDirectionUpdate: DirectionUpdate? = null
    var configuration: Configuration? = null
    var listener: ConfigurationListener? = null
    var lastLicenseCheck = Date()
    var isAppLicensed = false
    var storage: FileStorage? = null

    init {
        Log.e(TAG, "NavigationManager created")
        storage = FileStorage(context)

        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26 (O). Creating a channel again with an id that
            // already exists does not add a second one.
            val channel = NotificationChannel(
                "mi_band_maps",
                context.getString(R.string.direction_channel_name),
                NotificationManager.IMPORTANCE_HIGH
            )

            notificationManager?.createNotificationChannel(channel)
        }

        // Must run before the block below, because the parser and formatter are built only when a
        // configuration has been loaded. No listener can be set yet at this point, so the init
        // load reports to nobody.
        loadConfiguration()

        configuration?.let { conf ->
            notificationParser = NotificationParser(conf, context)
            // UNIT_KM selects the metric formatter. Every other unit, including UNIT_MILE, selects
            // the imperial one.
            directionFormatter = if (conf.unitMeasure == Configuration.UnitMeasure.UNIT_KM) {
                MetricFormatter(context, conf)
            } else {
                ImperialFormatter(context, conf)
            }
        }

        // The result arrives later through the callback. Until allow runs, isAppLicensed stays
        // false and shouldNotify returns null.
        verifyLicense()
    }

    class LicenseVerificationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.e("LicenseVerificationRecr", "Received")
        }
    }

    private fun verifyLicense() {
        Log.e(TAG, "Checking license...")
        PiracyChecker(context)
            .enableGooglePlayLicensing("YOUR_GOOGLE_PLAY_LICENSE_KEY")
            .callback(object:PiracyCheckerCallback(){
                override fun allow() {
                    isAppLicensed = true
                }

                override fun doNotAllow(error: PiracyCheckerError, app: PirateApp?) {
                    isAppLicensed = false
                    showLicenseNotification(R.string.license_not_valid_title, R.string.license_not_valid_text)
                }

                // An error during the check counts as licensed, so a check that cannot finish does
                // not block directions.
                override fun onError(error: PiracyCheckerError) {
                    super.onError(error)
                    isAppLicensed = true
                }
            })
            .start()

        // Stamped when the check starts, not when it completes. onNotificationPosted repeats the
        // check 24 hours after this time.
        lastLicenseCheck = Date()
    }

    fun evaluateNewDirectionUpdate() {
        shouldNotify()?.let { notification ->
            notify(notification)
        }
    }

    /**
     * Tries to load the configuration from storage. If no configuration can be found or read, falls back to a default configuration
     * */
    fun loadConfiguration() {
        // The two strings are joined as they are, with no separator added between them.
        val confPath = storage?.directory + BandData.instance.userConfigFileName
        configuration = storage!!.let {
            if(it.exists(confPath)){
                // A file that exists but fails to parse also falls back to the default. The file
                // on disk is left unchanged.
                try{
                    Configuration.Companion.fromJson(it.readTextFile(confPath))
                }catch(ex:Exception){
                    Configuration.Companion.createDefault()
                }
            }else{
                Configuration.Companion.createDefault()
            }
        }

        listener?.onConfigurationChanged(configuration)
    }

    /**
     * Loads a new configuration into the app and rebuilds the parser and the formatter for its unit of measure.
     * */
    fun updateConfiguration(configuration: Configuration?) {
        // A null configuration keeps the current configuration, parser and formatter. Unlike
        // loadConfiguration, this does not call the listener.
        if (configuration == null) return

        this.configuration = configuration
        notificationParser = NotificationParser(configuration, context)
        directionFormatter = if (configuration.unitMeasure == Configuration.UnitMeasure.UNIT_KM) {
            MetricFormatter(context, configuration)
        } else {
            ImperialFormatter(context, configuration)
        }

        Log.e(TAG, "Loaded new configuration")
    }

    fun notify(notification: Notification) {
        // Always id 0, so each direction replaces the one before it. cancelAll half a second later
        // also clears the license notification at id 10.
        notificationManager?.notify(0, notification)

        // Handler() binds to the Looper of the calling thread, so this must be called on a thread
        // that has one.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                notificationManager?.cancelAll()
            }
        }, 500)
    }

    fun onNotificationPosted(sbn: StatusBarNotification?) {
        // 86400000 ms is 24 hours since the last check started.
        if(Date().time - lastLicenseCheck.time > 86400000L){
            verifyLicense()
        }

        notificationParser?.parse(sbn)?.let { direction ->
            if(direction.notified){
                if(configuration!!.isAppActive!! && isAppLicensed){
                    notify(directionFormatter!!.buildNotification(direction))
                }
            }else{
                // Shifted before evaluating, so shouldNotify compares the new update with the one
                // just before it.
                previousDirectionUpdate = currentDirectionUpdate
                currentDirectionUpdate = direction

                evaluateNewDirectionUpdate()
            }

        }
    }

    fun onNotificationRemoved(sbn: StatusBarNotification?) {
        // Only removing a Google Maps notification resets the state. The next update then has no
        // previous distance and is sent at once.
        if(sbn?.packageName == "com.google.android.apps.maps"){
            Log.e("NavigationManager", "resetting navigation")
            currentDirectionUpdate = null
            previousDirectionUpdate = null
            notificationManager?.cancelAll()
        }
    }

    /**
     * This function receives a listener which will be notified whenever the configuration object is loaded from storage
     *
     * */
    fun setOnConfigurationLoadedListener(listener: ConfigurationListener) {
        this.listener = listener
    }

    /**
     * This function determines if we should send a package with new
     * instructions to the band or keep waiting for better instructions.
     * If we can send a package, this function returns a notification to be sent to the
     * Mi Band, otherwise it returns null.
     *
     * The logic is based on the following rules:
     * 1. If there is no configuration, the app is not licensed or the app is disabled, return null.
     * 2. If the direction update did not change, return null.
     * 3. If the navigation type is disabled in the configuration, return null.
     * 4. If there is no previous distance, or the new distance to the next direction change is greater than the previous one, send it.
     * 5. Otherwise send it only if the new distance is one of the configured notification distances or near one of them.
     * */
    fun shouldNotify(): Notification? {
        // Each line returns null only when its condition is true, because && skips the return
        // otherwise.
        configuration == null && return null
        isAppLicensed == false && return null
        configuration!!.isAppActive!! == false && return null
        // Kotlin == calls equals, so an update equal in value to the previous one is dropped.
        currentDirectionUpdate == previousDirectionUpdate && return null
        // If the current direction is disabled in the configuration, don't send it.
        configuration!!.navigationTypes[currentDirectionUpdate?.travelMode] == false && return null

        // If this is the first ever direction we've received, just send it
        val currDist = currentDirectionUpdate?.distanceToDirection
        // No previous distance means this is the first update since a reset, and it is sent
        // without the distance rules.
        val prevDist = previousDirectionUpdate?.distanceToDirection ?: return directionFormatter?.buildNotification(currentDirectionUpdate!!)

        // if the new distance to the direction is greater than the previous distance to the direction, just send the notification
        if (currDist != null && currDist > prevDist) {
            return directionFormatter?.buildNotification(currentDirectionUpdate!!)
        }

        // if the current distance to the direction is near to the previous distance to the
        // direction by a set of predetermined rules, send the notification
        if (configuration!!.directionNotificationOptionsMeters.contains(currDist) || DirectionUtilsKt.isInRange(configuration!!.directionNotificationOptionsMeters, currDist, prevDist)) {
            return directionFormatter?.buildNotification(currentDirectionUpdate!!)
        }

        return null
    }

    fun showLicenseNotification(@StringRes title: Int, @StringRes text: Int){
        val intent = Intent(context, LicenseVerificationReceiver::class.java)
        PendingIntent.getBroadcast(context, 10, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "License",
                context.getString(R.string.license_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )

            notificationManager?.createNotificationChannel(channel)
        }

        val notification = NotificationCompat.Builder(context, "License")
            .setContentTitle(context.resources.getString(title))
            .setContentText(context.resources.getString(text))
            .setSmallIcon(R.drawable.ic_watch)
            .setChannelId("License")
            .build()

        notificationManager?.notify(10, notification)
    }
}
