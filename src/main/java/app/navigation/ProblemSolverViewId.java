package app.navigation;

import com.re.mibandmaps.R;

/**
 * View ids of the problem solver layout, shared with the test screen's layout.
 */
public final class ProblemSolverViewId {

    /**
     * Private constructor, because the class only holds constants and is never instantiated.
     */
    private ProblemSolverViewId() {
    }

    public static final int PROBLEM_SOLVER_FRAG_TEST_START_BUTTON = R.id.run_test;
    public static final int PROBLEM_SOLVER_FRAG_PROGRESS_BAR = R.id.test_progress;
    public static final int PROBLEM_SOLVER_FRAG_TIME_REMAINING_TEXT_VIEW = R.id.countdown_timer;
    public static final int PROBLEM_SOLVER_FRAG_PROBLEMS_LAYOUT = R.id.test_result;
}
