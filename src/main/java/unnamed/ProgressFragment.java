/*
 * Shows a progress-bar layout and carries an inProgress flag that callers read and set through
 * synchronized accessors. getInstance hands out one shared fragment, created on first call, and
 * onPause clears the flag, so a paused fragment reports that nothing is in progress.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldario.activity.R;

public class ProgressFragment extends BaseFragment {
    /**
     * Holds the same fragment across every getInstance call for the life of the process.
     */
    private static ProgressFragment instance;

    private boolean inProgress;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;

    public static ProgressFragment getInstance() {
        if(instance == null) {
            instance = new ProgressFragment();
        }
        return instance;
    }

    public ProgressFragment() {
        inProgress =false;
    }

    /**
     * Synchronized on the fragment, so the read sees the latest value written through
     * setInProgress on any thread.
     */
    public synchronized boolean isInProgress() {
        return inProgress;
    }

    public synchronized void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        return inflater.inflate(R.layout.fragment_progress_bar, container, false);
    }

    @Override
    public void onPause() {
        // Cleared before the superclass pause runs, so the flag is already false by the time the
        // fragment stops being active.
        setInProgress(false);
        super.onPause();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
