/*
 * Empty support-library Fragment base that HighlightFragment extends, adding no behavior.
 */
package pt.gov.garlanix.mobile.android.ui;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
