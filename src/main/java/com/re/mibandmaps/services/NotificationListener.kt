/*
 * Listens to the system's notifications, hands every posted and removed one to a
 * NavigationManager, and relays notifications from the maps package to local broadcast listeners
 * when asked. onCreate builds the manager and registers three local receivers, and onDestroy
 * unregisters them. onListenerConnected sets the foreground state from the configuration and
 * schedules a repeating alarm that restarts this service with a rebind action, which
 * onStartCommand handles. TestReceiver and onNotificationPosted share lastNotification and
 * forwardNext: a request is answered at once when a matching notification is at hand, or else the
 * next matching posted one is sent and the flag is cleared.
 */
package com.re.mibandmaps.services

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.preference.PreferenceManager
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.navigation.NavigationManager
import app.navigation.DirectionUtilsKt.setAppLocale
import com.re.mibandmaps.toBitmap
import com.re.mibandmaps.MainActivity
import com.re.mibandmaps.R
import com.re.mibandmaps.model.Configuration
import java.util.Calendar
import java.util.Locale

class NotificationListener : NotificationListenerService() {

    /**
     * These helpers only delegate to private members, so code holding just a listener reference
     * can build the notification or trigger the relay; TestReceiver uses forwardNotificationFor.
     */
    companion object {
        fun buildNotificationFor(listener: NotificationListener) : Notification{
            return listener.buildNotification()
        }

        fun forwardNotificationFor(listener: NotificationListener, notification : StatusBarNotification){
            listener.sendNotificationBroadcast(notification)
        }
    }

    /**
     * Builds the ongoing notification shown while running in the foreground; tapping it opens
     * MainActivity. The channel id is the app name string, so every call uses the same channel.
     */
    private fun buildNotification(): Notification {
        //intent to open app
        val intent = Intent(this, MainActivity::class.java)
        // From M the intent is immutable; below M, FLAG_UPDATE_CURRENT makes an existing pending
        // intent with request code 0 take this intent's extras.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent, if (VERSION.SDK_INT >= VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)

        //create notification channel
        val channelId : String = applicationContext.getString(R.string.app_name)
        // Channels exist only from O, and notificationManager stays null until onCreate has
        // assigned it.
        if (VERSION.SDK_INT >= VERSION_CODES.O && notificationManager != null){ //create channel if necessary
            val name = getString(R.string.background_service_channel_name)
            // IMPORTANCE_MIN keeps this status notification silent.
            notificationManager!!.createNotificationChannel(NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_MIN)) //channel importance less=>no sound.
        }

        val builder : NotificationCompat.Builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_watch)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.background_service_enabled))
            .setContentIntent(pendingIntent)
            .setLargeIcon(getDrawable(R.drawable.ic_launcher_high_res)?.toBitmap())
            .setOngoing(true) //un-dismissable
            .setShowWhen(false) //don't show time

        return builder.build()
    }

    /**
     * Assigned in onCreate and null before then, so every call goes through ?.; it receives every
     * posted and removed notification as well as configuration updates.
     */
    var configManager: NavigationManager? = null
        private set

    private var configReceiver: ConfigurationReceiver? = null
    private var testReceiver: TestReceiver? = null
    private var localeReceiver: LocaleReceiver? = null

    /**
     * The latest posted notification from any package; TestReceiver checks its package before
     * forwarding it.
     */
    var lastNotification : StatusBarNotification? = null
        private set
    /**
     * Set by TestReceiver when no matching notification is at hand. sendNotificationBroadcast
     * resets it, so one request forwards exactly one notification.
     */
    var forwardNext : Boolean = false;
    var notificationManager : NotificationManager? = null
        private set

    /**
     * True only between onListenerConnected and onListenerDisconnected; activeNotifications is
     * queried only while it is true.
     */
    private var connected : Boolean = false
    val isConnected : Boolean get() = connected

    private val logTag : String = NotificationListener::class.java.simpleName

    /**
     * The manager and notificationManager are assigned before the receivers are registered,
     * because the receivers use both.
     */
    override fun onCreate() {
        super.onCreate()
        configManager = NavigationManager(this)
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        configReceiver = ConfigurationReceiver()
        testReceiver = TestReceiver()
        localeReceiver = LocaleReceiver()

        // The stored locale is applied before any strings are loaded for notifications.
        applyLocale()

        val configFilter = IntentFilter("com.re.mibandmapsBROADCAST_INTENT_ACTION_CONFIGURATION_CHANGED")
        LocalBroadcastManager.getInstance(this).registerReceiver(configReceiver!!, configFilter)
        val testFilter = IntentFilter("com.re.mibandmapsBROADCAST_INTENT_ACTION_TEST_RECEIVER")
        LocalBroadcastManager.getInstance(this).registerReceiver(testReceiver!!, testFilter)
        val localeFilter = IntentFilter("BROADCAST_LOCALE_CHANGED_RECEIVER")
        LocalBroadcastManager.getInstance(this).registerReceiver(localeReceiver!!, localeFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (configReceiver != null) LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(configReceiver!!)
        if (testReceiver != null) LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(testReceiver!!)
        if (localeReceiver != null) LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(localeReceiver!!)
    }

    /**
     * If a configuration is already present, the foreground state is decided now. Otherwise a
     * listener applies the same rule when a configuration arrives. The rebind alarm is scheduled
     * on every connect.
     */
    override fun onListenerConnected() {
        super.onListenerConnected()
        applyLocale()
        connected = true
        val config = configManager?.configuration
        if (config != null) {
            // Both flags must be true for foreground mode; otherwise stopForeground(true) also
            // removes the status notification.
            if (config.isAppActive == true && config.backgroundServiceNotification == true) {
                val notification = buildNotificationFor(this)
                if (notificationManager != null)
                    // notify and startForeground use the same id, so only one status entry is
                    // shown.
                    notificationManager!!.notify(99, notification)
                startForeground(99, notification)
            } else {
                stopForeground(true)
            }
        } else configManager?.listener = object : NavigationManager.ConfigurationListener {
            override fun onConfigurationChanged(config: Configuration?) {
                if (config != null) {
                    if (config.isAppActive == true && config.backgroundServiceNotification == true) {
                        val notification =
                            buildNotificationFor(this@NotificationListener)
                        if (notificationManager != null)
                            notificationManager!!.notify(99, notification)
                        startForeground(99, notification)
                    } else {
                        stopForeground(true)
                    }
                }
            }

        }
        scheduleRebind()
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        connected = false
    }

    /**
     * A notification is forwarded only while a request is pending and only if it comes from the
     * maps package with a non-null payload. lastNotification is updated for every package.
     */
    override fun onNotificationPosted(notification : StatusBarNotification?) {
        if (forwardNext  && notification != null && notification.notification!=null &&
            notification.packageName == "com.google.android.apps.maps"){
            sendNotificationBroadcast(notification)
        }
        lastNotification = notification
        // Exceptions from the manager are caught and printed, so one bad notification does not end
        // the callback with a crash.
        try {
            configManager?.onNotificationPosted(notification)
        } catch (ee : Exception){
            ee.printStackTrace();
        }
    }

    /**
     * Removals go to the manager only; lastNotification keeps the removed notification.
     */
    override fun onNotificationRemoved(notification : StatusBarNotification?) {
        super.onNotificationRemoved(notification)
        configManager?.onNotificationRemoved(notification)
    }



    /**
    * Receiver for configuration changes
     */
    inner class ConfigurationReceiver : BroadcastReceiver() {
        /**
         * Ignores other actions, hands the new configuration to the manager, then applies the same
         * foreground rule as onListenerConnected.
         */
        override fun onReceive(context : Context?, intent : Intent?) {
            if (intent == null || intent.action != "com.re.mibandmapsBROADCAST_INTENT_ACTION_CONFIGURATION_CHANGED") return
            val config = intent.extras?.get("EXTRA_CONFIGURATION") as Configuration
            configManager?.updateConfiguration(config)
            if (config.isAppActive == true
                    && config.backgroundServiceNotification == true){
                val notification = buildNotificationFor(this@NotificationListener)
                if (notificationManager != null)
                    notificationManager!!.notify(99, notification)
                this@NotificationListener.startForeground(99, notification)
            } else{
                this@NotificationListener.stopForeground(true)
            }
        }

    }

    /**
     * Receiver for test requests
     */
    inner class TestReceiver : BroadcastReceiver() {
        /**
         * Tries the live active notifications first while connected and returns after forwarding
         * the first maps match. Then it falls back to lastNotification. If neither matches,
         * forwardNext is set, so the next matching post is sent. Example: no maps notification
         * exists, so forwardNext becomes true; the next one posted is broadcast and the flag is
         * cleared.
         */
        override fun onReceive(context : Context?, intent : Intent?) {
            if (intent == null || intent.action != "com.re.mibandmapsBROADCAST_INTENT_ACTION_TEST_RECEIVER") return
            if (this@NotificationListener.isConnected){
                this@NotificationListener.activeNotifications
                    .firstOrNull { anotif -> (anotif != null && anotif.notification != null && anotif.packageName == "com.google.android.apps.maps") }
                    ?.let { forwardNotificationFor(this@NotificationListener, it); return }

            }

            if (this@NotificationListener.lastNotification?.notification != null
                    && this@NotificationListener.lastNotification?.packageName == "com.google.android.apps.maps")
                forwardNotificationFor(this@NotificationListener, this@NotificationListener.lastNotification!!)
            else this@NotificationListener.forwardNext = true;
        }
    }

    /**
     * Receiver for force locale change
     */
    inner class LocaleReceiver : BroadcastReceiver(){
        /**
         * Applies the Locale carried as a serializable extra to this service.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null || intent.action != "BROADCAST_LOCALE_CHANGED_RECEIVER") return;
            val lo = intent.extras?.getSerializable("BROADCAST_LOCALE_CHANGED_LOCALE_KEY") as Locale
            setAppLocale(lo, this@NotificationListener)
        }

    }

    /**
     * Sends the [notification] as intent
     */
    private fun sendNotificationBroadcast(notification: StatusBarNotification){
        // Replies on the "back" action with the StatusBarNotification itself as a parcelable
        // extra.
        val intent = Intent("com.re.mibandmapsBROADCAST_INTENT_ACTION_TEST_RECEIVER_BACK")
        intent.putExtra("com.re.mibandmapsBROADCAST_INTENT_ACTION_TEST_RECEIVER_BACK_EXTRA_NOTIF", notification)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        // Clears any pending request so later posts are not forwarded.
        this.forwardNext = false
    }

    /**
     * The first alarm fires about ten minutes from now and then every half hour, waking the
     * device. Calendar is lenient by default, so at 12:55 MINUTE becomes 65 and rolls over to
     * 13:05.
     */
    private fun scheduleRebind() {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        calendar.set(Calendar.MINUTE, calendar[Calendar.MINUTE] + 10)
        val i = Intent(this, NotificationListener::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        i.setAction("REBIND_NOTIFICATION_LISTENER_ACTION")
        val alarm = getSystemService(ALARM_SERVICE) as AlarmManager
        // A service pending intent with a fixed request code and an equal intent, so each call
        // replaces the alarm already set rather than adding another one.
        val pendingIntent= PendingIntent.getService(
            this, 0, i, if (VERSION.SDK_INT >= VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
        // Failure to set the alarm is logged and the listener keeps running without it.
        try {
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_HALF_HOUR, pendingIntent)
        } catch (e: Exception) {
            Log.e(logTag, "Unable to set alarm")
            e.printStackTrace()
        }
    }

    /**
     * Turns the component off and on, then on N and above also asks the system to rebind the
     * listener.
     */
    fun rebind(){
        toggleListenerComponent()
        if (VERSION.SDK_INT >= VERSION_CODES.N)
            NotificationListenerService.requestRebind(ComponentName(applicationContext, NotificationListener::class.java))
    }

    /**
     * Only the rebind action triggers work; START_STICKY asks the system to recreate the service
     * after it is killed.
     */
    override fun onStartCommand(intent : Intent?, flags : Int, startId : Int): Int{
        if (intent != null){
            if (intent.action == "REBIND_NOTIFICATION_LISTENER_ACTION"){
                rebind()
            }
        }
        return Service.START_STICKY
    }

    /**
     * Reads the stored language and country, each defaulting to the current default locale.
     * Example: language "de" stored with no country gives Locale("de", default country).
     */
    private fun applyLocale() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val lang = preferences.getString("LOCALE_LANGUAGE_KEY", Locale.getDefault().language)
        val country = preferences.getString("LOCALE_COUNTRY_KEY", Locale.getDefault().country)
        val loc = Locale(lang!!, country!!)
        setAppLocale(loc, this)
    }

    /**
     * Disables and then re-enables this listener component, and DONT_KILL_APP keeps the app
     * process alive during the switch.
     */
    private fun toggleListenerComponent() {
        val pm = packageManager
        pm.setComponentEnabledSetting(
            ComponentName(this, NotificationListener::class.java),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        pm.setComponentEnabledSetting(
            ComponentName(this, NotificationListener::class.java),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }
}
