package unnamed;

import android.support.v4.app.Fragment;

/**
 * The support Fragment that every section shown in MainActivity's frame extends.
 */
public class BaseFragment extends Fragment {
}
