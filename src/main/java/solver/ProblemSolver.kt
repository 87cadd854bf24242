/*
 * Collects the pass or fail results of five diagnostic checks plus one error message, and turns
 * them into a plain-text report or a list of inflated problem rows. Callers record each result
 * through its setter as the check finishes. Every flag starts false, so any check not yet recorded
 * counts as failed. toLog and getProblemViews only read this state, so they can be called at any
 * point and show whatever has been recorded so far.
 */
package solver

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.re.mibandmaps.R

class ProblemSolver(val context: Context) {
    val inflater = LayoutInflater.from(context)

    private var isAppActive = false
    private var mapsNotificationIsOn = false
    private var mapsNotificationIsParsable = false
    private var unitOfMeasure = false
    private var notificationTest = false
    /**
     * Keeps only the latest message, because reportError replaces it instead of appending.
     */
    var error = ""

    fun reportError(message: String) { error = message }

    /**
     * Both arguments are string resource ids. The row is inflated with no parent, so it gets its
     * layout params only when the caller adds it to a container.
     */
    private fun getView(res_name: Int, res_desc: Int): View {
        val ll = inflater.inflate(R.layout.test_line_result, null)
        ll.findViewById<TextView>(R.id.problem_name).text = context.getString(res_name)
        ll.findViewById<TextView>(R.id.problem_solution).text = context.getString(res_desc)
        return ll
    }

    fun isAppActive(): Boolean {
        return isAppActive
    }

    fun setAppActive(appActive: Boolean) {
        isAppActive = appActive
    }

    fun getMapsNotificationIsOn(): Boolean {
        return mapsNotificationIsOn
    }

    fun getMapsNotificationIsParsable(): Boolean {
        return mapsNotificationIsParsable
    }

    fun getNotificationTest(): Boolean {
        return notificationTest
    }

    fun getUnitOfMeasure(): Boolean {
        return unitOfMeasure
    }

    fun setMapsNotificationReceived(mapsNotificationIsOn: Boolean) {
        this.mapsNotificationIsOn = mapsNotificationIsOn
    }

    fun setNotificationParsed(mapsNotificationIsParsable: Boolean) {
        this.mapsNotificationIsParsable = mapsNotificationIsParsable
    }

    fun setBandNotificationReceived(notificationTest: Boolean) {
        this.notificationTest = notificationTest
    }

    fun setUnitOfMeasureCorrect(unitOfMeasure: Boolean) {
        this.unitOfMeasure = unitOfMeasure
    }

    /**
     * The app version in this report is fixed text and is not read from the installed package.
     */
    fun toLog(): String {
        return "Android Version : ${Build.VERSION.SDK_INT}" +
                "\nApp Version : 4.1.0" +
                "\n" +
                "\nTest 1 - isAppActive: $isAppActive" +
                "\nTest 2 - mapsNotificationIsOn: $mapsNotificationIsOn" +
                "\nTest 3 - mapsNotificationIsParsable: $mapsNotificationIsParsable" +
                "\nTest 4 - unitOfMeasure: $unitOfMeasure" +
                "\nTest 5 - notificationTest: $notificationTest" +
                "\nErrors: " +
                "\n$error" +
                "\n"
    }

    /**
     * Adds one row for each failed check, in the order: app active, maps notification, unit of
     * measure, band notification. It returns an empty list when every check passed. The two
     * maps-notification flags share one row. If both are false, the "notification on" problem is
     * shown. If only the parsable flag is false, for example on=true and parsable=false, the
     * parsable problem is shown. If parsable is true, no row is added even when the on flag is
     * false.
     */
    fun getProblemViews():List<View>{
        val viewable = mutableListOf<View>()
        if(!isAppActive)
            viewable.add(getView(R.string.problem_is_app_active,R.string.solution_is_app_Active))
        if(!mapsNotificationIsOn && !mapsNotificationIsParsable)
            viewable.add(getView(R.string.problem_maps_notification_is_on,R.string.solution_maps_notification_is_on))
        else if(!mapsNotificationIsParsable)
            viewable.add(getView(R.string.problem_maps_notification_is_parsable,R.string.solution_maps_notification_is_parsable))
        if(!unitOfMeasure)
            viewable.add(getView(R.string.problem_unit_of_measure,R.string.solution_unit_of_measure))
        if(!notificationTest)
            viewable.add(getView(R.string.problem_notification_test,R.string.solution_notification_test))
        return viewable
    }
}
