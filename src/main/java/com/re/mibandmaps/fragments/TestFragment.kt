/*
 * Runs an interactive self-test of the notification path and records each outcome in a
 * ProblemSolver. Pressing the run button opens an advice dialog; accepting it sends a local test
 * broadcast, registers a receiver for the reply, and starts a 30-second countdown. The first reply
 * carrying a StatusBarNotification, or the timeout, records whether a Google Maps notification
 * arrived and could be parsed. Two yes/no dialogs then record whether the unit of measure is right
 * and whether a posted test notification reached the band. Finally the problem views are added to
 * the result layout, or a toast appears when there are none.
 */
package com.re.mibandmaps.fragments

import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.navigation.ConfigViewModel
import app.navigation.NotificationParser
import com.re.mibandmaps.R
import com.re.mibandmaps.model.Configuration
import com.re.mibandmaps.services.NotificationListener
import solver.ProblemSolver

class TestFragment : Fragment(){

    var configurationViewModel: ConfigViewModel?=null
    var configurationLiveData: MutableLiveData<Configuration>?=null
    var log="";
    var notificationManager: NotificationManager?=null

    var receiver: NotificationBackReceiver?=null
    var timer: CountDownTimer?=null

    /**
     * Returns the installed Google Maps versionCode as text, or the fallback message when the
     * package lookup throws.
     */
    private fun getGoogleMapsVersion(): String {
        var s = "Error cannot get google maps version"
        try {
            val pInfo =
                context?.packageManager?.getPackageInfo("com.google.android.apps.maps", 0)
            // With a null context pInfo is null, and the result is the text "null" rather than the
            // fallback message.
            s = pInfo?.versionCode.toString()
        } catch (e: Exception) {
        }

        return s
    }

    var test:ProblemSolver?=null
    /**
     * The first call to afterReceivingNotification sets this, so only the earlier of the reply
     * broadcast and the timeout drives the rest of the test. onViewCreated resets it.
     */
    var notificationReceived=false;
    /**
     * A null sbn comes from the timeout and skips both checks, going straight to the
     * unit-of-measure dialog.
     */
    private fun afterReceivingNotification(sbn:StatusBarNotification?){
        if(!notificationReceived){
            // Returns without setting notificationReceived, so a later call can still run the
            // test.
            if(activity==null || activity?.applicationContext==null){
                return;
            }

            requireView().findViewById<TextView?>(R.id.countdown_timer)?.visibility=View.GONE

            if(sbn!=null && sbn.notification!=null && sbn.packageName.equals("com.google.android.apps.maps")){
                test?.setMapsNotificationReceived(true);
            }

            if(sbn!=null){
                // Both !! need a configuration value and an application context; the activity
                // check above covers the context. A non-null parse result counts as parsable.
                if(NotificationParser(configurationLiveData?.value!!,activity?.applicationContext!!).parse(sbn)!=null){
                    test?.setNotificationParsed(true);
                }
            }

            notificationReceived=true;
            showUnitOfMeasure();
        }
    }

    /**
     * A new notification is built on each read, on channel "mi_band_maps". On Android 8 and later
     * it shows only if that channel exists.
     */
    private val simpleNotification: Notification
        get() = NotificationCompat.Builder(context!!, "mi_band_maps")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentText("Test")
            .build()

    private fun afterUnitOfMeasure(){

        // Posts the test notification with id 0, then half a second later cancels it along with
        // every other notification this app has posted. The dialog that follows asks the user
        // whether the band showed it.
        notificationManager?.notify(0, simpleNotification);
        Handler().postDelayed({
            notificationManager?.cancelAll();

        }, 500);

        AlertDialog.Builder(context)
            .setTitle(R.string.test_advice_title)
            .setMessage(R.string.test_notification_test_and_cancel_message)
            .setCancelable(true)
            .setPositiveButton(R.string.yes) { di, i ->
                test?.setBandNotificationReceived(true);
              finish();
            }
            .setNegativeButton(R.string.no) { di, i ->
                test?.setBandNotificationReceived(false);
                finish()
            }
            .show()
    }

    private fun checkNotificationListenerPermission(): Boolean {
        val cn = ComponentName(context, NotificationListener::class.java)
        val flat = Settings.Secure.getString(
            context?.contentResolver,
            "enabled_notification_listeners"
        )
        // The setting lists the flattened names of enabled listeners, so a substring match on this
        // service's name tells whether notification access is granted. A null setting counts as
        // not granted.
        return flat != null && flat.contains(cn.flattenToString())
    }

    private fun finish(){
        Log.e("result", test?.toLog())
        requireView().findViewById<ProgressBar>(R.id.test_progress).visibility=View.GONE;
        requireView().findViewById<LinearLayout>(R.id.test_result).visibility=View.VISIBLE;

        // onViewCreated sets test, so the !! holds while this view exists.
        val views = test!!.getProblemViews()
        if(views.size!=0) {
            views.forEach {
                requireView().findViewById<LinearLayout>(R.id.test_result).addView(it);
            }
        }else{
            Toast.makeText(context, R.string.no_problem_detected, Toast.LENGTH_SHORT).show();
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
       return inflater.inflate(R.layout.fragment_test, container, false);
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the timer stops its callbacks from calling requireView after the view is
        // gone. Unregistering stops a late reply from being handled.
        timer?.cancel()
        receiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
    }

    private fun previousActions(){
        configurationViewModel =
            ViewModelProviders.of(activity!!).get(ConfigViewModel::class.java)
        configurationLiveData=configurationViewModel?.getConfiguration();
        notificationManager =
            context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;
    }
    private fun startTest(){

        requireView().findViewById<ProgressBar>(R.id.test_progress).visibility=View.VISIBLE;
        requireView().findViewById<Button>(R.id.run_test).visibility=View.GONE;

        previousActions();

        try {
            // With no configuration value this !! throws, and the catch stores the message in
            // test.error. No receiver or timer is then set up, and the progress bar stays visible.
            if(configurationLiveData?.value?.isAppActive!!){
                test?.setAppActive(true);
            }

            val i = Intent("com.re.mibandmapsBROADCAST_INTENT_ACTION_TEST_RECEIVER");
            // The receiver is registered before the request is sent, so a reply cannot arrive
            // while no receiver exists.
            receiver=NotificationBackReceiver();
            context?.let {
                LocalBroadcastManager.getInstance(it)
                    .registerReceiver(
                        receiver!!, IntentFilter(
                            "com.re.mibandmapsBROADCAST_INTENT_ACTION_TEST_RECEIVER_BACK"
                        )
                    )
                LocalBroadcastManager.getInstance(it).sendBroadcast(i)
            }

            timer = object : CountDownTimer(30000, 1000){
                override fun onTick(p0: Long) {
                    // p0 is the milliseconds left. For example, 29987 gives t = 29, which picks
                    // the plural form and fills its number.
                    val t=(p0/1000).toInt();
                    requireView().findViewById<TextView>(R.id.countdown_timer)?.text=resources.getQuantityString(R.plurals.countdown_text, t, t)

                }

                override fun onFinish() {
                    requireView().findViewById<TextView>(R.id.countdown_timer)?.visibility=View.GONE
                    // Passing null marks the test as finished with no notification, so
                    // mapsNotificationIsOn and mapsNotificationIsParsable keep whatever values
                    // the ProblemSolver started with.
                    afterReceivingNotification(null);
                    
                    // The receiver is unregistered here or with the view, so a reply that arrives
                    // before the timeout stays registered until the 30 seconds end.
                    context?.let {
                        LocalBroadcastManager.getInstance(it)
                            .unregisterReceiver(
                                receiver!!
                            )
                    }

                }
            }.start();

            requireView().findViewById<TextView>(R.id.countdown_timer)?.visibility=View.VISIBLE


        } catch (e: Exception) {
            test?.error=e.message.toString()
        }

    }

    private fun showAdvice(){

        AlertDialog.Builder(context)
            .setTitle(R.string.test_advice_title)
            .setMessage(R.string.test_advice_message)
            .setCancelable(true)
            .setPositiveButton(android.R.string.ok) { di, i -> startTest() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ProblemSolver is created per view, so each new view starts a fresh test state.
        test= ProblemSolver(context!!);
        notificationReceived=false;

        requireView().findViewById<Button>(R.id.run_test).setOnClickListener {
            showAdvice();
        }
    }

    private fun showUnitOfMeasure(){
        if(context==null){
            return;
        }

        // Any unit other than UNIT_KM, including a missing configuration, shows "Miles".
        AlertDialog.Builder(context)
            .setTitle(R.string.test_advice_title)
            .setMessage(getString(R.string.test_unit_of_measure_message,if(configurationLiveData?.value?.unitMeasure == Configuration.UnitMeasure.UNIT_KM)"Kilometers" else "Miles"))
            .setCancelable(true)
            .setPositiveButton(R.string.yes) { di, i ->
                test?.setUnitOfMeasureCorrect(true);
                afterUnitOfMeasure();
            }
            .setNegativeButton(R.string.no) { di, i ->
                test?.setUnitOfMeasureCorrect(false);
                afterUnitOfMeasure();
            }
            .show()
    }

    /**
     * The receiver is an inner class so it can call the fragment's afterReceivingNotification.
     */
    inner class NotificationBackReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != "com.re.mibandmapsBROADCAST_INTENT_ACTION_TEST_RECEIVER_BACK")
                return
            val extras = intent.extras

            // The cast is to a non-null type, so a reply without this extra throws instead of
            // passing null.
            val sbn  = extras?.get("com.re.mibandmapsBROADCAST_INTENT_ACTION_TEST_RECEIVER_BACK_EXTRA_NOTIF") as StatusBarNotification
            afterReceivingNotification(sbn);

        }
    }
}
