package com.syvorix.testbuild.frag;

import androidx.fragment.app.Fragment;

import com.syvorix.main.R;

/**
 * Base of the tab and service fragments. The tab activity refreshes them through updateData and
 * updateInterface, which do nothing unless a fragment overrides them.
 */
public class BaseFrag extends Fragment {

    /**
     * Reloads what the fragment shows from stored data.
     */
    public void updateData() {
    }

    /**
     * Re-applies skin colours and refreshed values to the views.
     */
    public void updateInterface() {
    }

    /**
     * The call-mode sheet of the hosting activity: the fragment with id callModesFragment, found
     * the same way in FNTabActivity and in CallingDialog. The fragment must be attached.
     */
    public CallModesFragment getCallModesFragment() {
        return (CallModesFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.callModesFragment);
    }
}
