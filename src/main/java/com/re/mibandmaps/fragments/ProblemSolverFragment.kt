/*
 * Runs a step-by-step check of the notification pipeline and reports the problems it finds. The
 * start button opens an advice dialog, and OK calls startTest. startTest sends a test broadcast,
 * listens for the reply and runs a 15 s countdown. Either the reply or the end of the countdown
 * reaches handleNotification. dialogShown lets only one of them continue, to the unit dialog, then
 * the test notification dialog, then showProblems. Each dialog answer is recorded on
 * problemSolver, and showProblems turns those answers into the views it lists.
 */
package com.re.mibandmaps.fragments

import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.service.notification.StatusBarNotification
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.navigation.ConfigViewModel
import app.navigation.NotificationParser
import app.navigation.ProblemSolverViewId
import com.re.mibandmaps.R
import com.re.mibandmaps.model.Configuration
import solver.ProblemSolver

class ProblemSolverFragment : Fragment() {

    /**
     * Passes the notification extra of a reply broadcast to handleNotification and ignores every
     * other action.
     */
    inner class TestResultReceiver :
        BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when {
                intent?.action == "com.re.mibandmapsBROADCAST_INTENT_ACTION_TEST_RECEIVER_BACK" -> {
                    handleNotification(intent?.extras?.get(
                        "com.re.mibandmapsBROADCAST_INTENT_ACTION_TEST_RECEIVER_BACK_EXTRA_NOTIF"
                    ) as StatusBarNotification)
                }
            }
        }
    }

    /**
     * Collects the answers from each step. It is created fresh in onViewCreated and read at the
     * end by showProblems.
     */
    var problemSolver: ProblemSolver? = null
        private set

    private var configViewModel: ConfigViewModel? = null
    var configurationLiveData: MutableLiveData<Configuration>? = null
        private set
    private var notificationManager: NotificationManager? = null
    var testReceiver: TestResultReceiver? = null
        private set

    /**
     * Lets only the first call of handleNotification that has a context open the unit dialog, so
     * the reply and the end of the timer cannot both do it.
     */
    private var dialogShown: Boolean = false

    /**
     * Must run before startTest reads configurationLiveData. The ViewModel is scoped to the
     * activity, so this shares its configuration with other fragments of that activity.
     */
    private fun initServices() {
        configViewModel = ViewModelProviders.of(requireActivity())[ConfigViewModel::class.java]
        configurationLiveData = configViewModel?.configuration

        notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * OK starts the test. Cancel leaves the start button visible.
     */
    private fun showAdviceDialog() {
        AlertDialog.Builder(context)
            .setTitle(R.string.problem_solver_advice_title)
            .setMessage(R.string.problem_solver_advice_message)
            .setCancelable(true)
            .setPositiveButton(android.R.string.ok
            ) { _, _ -> startTest() }
            .setNegativeButton(android.R.string.cancel,null)
            .show()
    }

    private fun showUnitDialog() {
        // When detached, this returns without a dialog, and the sequence stops here.
        if(context == null ) return
        val configuration = configurationLiveData?.value
        // Any value other than UNIT_KM, including a missing configuration, shows miles.
        val unitStr = if (configuration?.unitMeasure ==
            Configuration.UnitMeasure.UNIT_KM) getString(R.string.unit_km) else getString(R.string.unit_mile)

        AlertDialog.Builder(context)
            .setTitle(R.string.problem_solver_advice_title)
            .setMessage(getString(R.string.problem_solver_unit_of_measure_message, unitStr))
            .setCancelable(true)
            .setPositiveButton(R.string.yes
            ) { _, _ -> run {
                problemSolver?.setUnitOfMeasureCorrect(true)
                showTestNotification()
            } }
            .setNegativeButton(R.string.no
            ) { _, _ -> run {
                problemSolver?.setUnitOfMeasureCorrect(false)
                showTestNotification()
            } }
            .show()
    }

    /**
     * Hides the button, shows progress and starts the wait for the reply. Dialogs from here on are
     * driven by callbacks, not by this method.
     */
    private fun startTest() {
        requireView().findViewById<ProgressBar>(
            ProblemSolverViewId.PROBLEM_SOLVER_FRAG_PROGRESS_BAR).visibility = VISIBLE
        requireView().findViewById<Button>(
            ProblemSolverViewId.PROBLEM_SOLVER_FRAG_TEST_START_BUTTON).visibility = GONE

        initServices()
        try {
        val configuration = configurationLiveData?.value
        // A null configuration throws here. The catch reports it, and no receiver or timer is set
        // up.
        if ( configuration?.isAppActive!! ) problemSolver?.setAppActive(true)

            val intent = Intent("com.re.mibandmapsBROADCAST_INTENT_ACTION_TEST_RECEIVER")
            // The receiver is registered before the request is sent, so a quick reply is not
            // missed.
            testReceiver = TestResultReceiver()
            context?.let { LocalBroadcastManager.getInstance(it).registerReceiver(
                testReceiver!!,IntentFilter(
                    "com.re.mibandmapsBROADCAST_INTENT_ACTION_TEST_RECEIVER_BACK")) }
            context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }

            // A 15 s window that ticks each second. For example, 9500 ms left gives 9500 / 1000 =
            // 9 seconds shown.
            object : CountDownTimer(15000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val seconds = (millisUntilFinished / 1000).toInt()
                    val timeRemainingView = view?.findViewById<TextView>(
                        ProblemSolverViewId.PROBLEM_SOLVER_FRAG_TIME_REMAINING_TEXT_VIEW
                    )
                    timeRemainingView?.text = resources.getQuantityString(R.plurals.countdown_text,
                        seconds, seconds)
                }
                override fun onFinish() {
                    val timeRemainingView = view?.findViewById<TextView>(
                        ProblemSolverViewId.PROBLEM_SOLVER_FRAG_TIME_REMAINING_TEXT_VIEW
                    )
                    timeRemainingView?.visibility = GONE
                    // Null stands for no reply. If a reply was already handled, dialogShown turns
                    // this call into a no-op.
                    handleNotification(null)
                    // Unregistered here or with the view, so the receiver stays live for the full
                    // 15 s even after a reply.
                    context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(testReceiver!!) }
                }
            }.start()

            view?.findViewById<TextView>(
                ProblemSolverViewId.PROBLEM_SOLVER_FRAG_TIME_REMAINING_TEXT_VIEW
            )?.visibility = VISIBLE
        } catch (e: Exception) {
            // Setup failures, such as a missing configuration, go to the solver instead of
            // crashing. The progress bar stays shown.
            problemSolver?.reportError(e.message.toString())
        }
    }

    /**
     * Records whether a notification posted by Google Maps arrived and whether NotificationParser
     * returns a result for it. Neither setter is called when notification is null.
     */
    private fun handleNotification(notification: StatusBarNotification?) {
        if (!dialogShown) {

            // Returns before dialogShown is set, so a later call can still go on.
            val appContext = activity?.applicationContext ?: return
            view?.findViewById<TextView>(
                ProblemSolverViewId.PROBLEM_SOLVER_FRAG_TIME_REMAINING_TEXT_VIEW
            )?.visibility = GONE

            if (notification?.notification != null
                && notification.packageName == "com.google.android.apps.maps"
            ) {
                problemSolver?.setMapsNotificationReceived(true)
            }

            // Needs a non-null configuration value at this point.
            val result =notification?.let { NotificationParser(configurationLiveData?.value!!,appContext).parse(it) }
            if (result != null) problemSolver?.setNotificationParsed(true)

            dialogShown = true
            showUnitDialog()
        }
    }

    /**
     * Posts a test notification with id 0 and cancels all of this app's notifications after 1 s.
     * It then asks the user whether the band showed it.
     */
    private fun showTestNotification() {
        notificationManager?.notify( 0,buildNotification())
        val handler = Handler()
        handler.postDelayed({ notificationManager?.cancelAll() },1000)
        // Falls back to "device" when no band is selected.
        val name = configurationLiveData?.value?.bandSelected?.name ?: "device"

        AlertDialog.Builder(context)
            .setTitle(R.string.problem_solver_advice_title)
            .setMessage(getString(R.string.problem_solver_notification_test_and_cancel_message)
                .replace("%s",name))
            .setCancelable(true)
            .setPositiveButton(R.string.yes
            ) { _, _ ->
                run {
                    problemSolver?.setBandNotificationReceived(true)
                    showProblems()
                }
            }
            .setNegativeButton(R.string.no
            ) { _, _ ->
                run {
                    problemSolver?.setBandNotificationReceived(false)
                    showProblems()
                }
            }
            .show()
    }

    /**
     * Last step. It hides the progress bar and fills the problems layout with the solver's views,
     * or with a single no-issues text when there are none.
     */
    private fun showProblems() {
        requireView().findViewById<ProgressBar>(
            ProblemSolverViewId.PROBLEM_SOLVER_FRAG_PROGRESS_BAR).visibility = GONE
        requireView().findViewById<LinearLayout>(
            ProblemSolverViewId.PROBLEM_SOLVER_FRAG_PROBLEMS_LAYOUT).visibility = VISIBLE

        // problemSolver is set in onViewCreated, so the cast holds while the view exists.
        val problemViews = (problemSolver as ProblemSolver).getProblemViews()
        if (problemViews.size == 0) {
            requireView().findViewById<LinearLayout>(
                ProblemSolverViewId.PROBLEM_SOLVER_FRAG_PROBLEMS_LAYOUT
            ).addView(
                TextView(context).apply {
                    this.text = getString(R.string.no_issues_detected)
                    this.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            )
        } else problemViews.forEach { view ->
            requireView().findViewById<LinearLayout>(
                ProblemSolverViewId.PROBLEM_SOLVER_FRAG_PROBLEMS_LAYOUT
            ).addView(view)
        }
    }

    private fun buildNotification(): Notification =
        NotificationCompat.Builder(requireContext(),"mi_band_maps")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Test")
            .build()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_problem_solver, container, false)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the receiver held from startTest when the view goes away.
        testReceiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reset so that a recreated view can run the whole test again with a new solver.
        dialogShown = false
        problemSolver =
            ProblemSolver(
                requireContext()
            )
        requireView().findViewById<Button>(
            ProblemSolverViewId.PROBLEM_SOLVER_FRAG_TEST_START_BUTTON).setOnClickListener {
            showAdviceDialog() }
    }
}
