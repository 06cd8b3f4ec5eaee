/*
 * Base fragment that records whether it is detached and whether it is stopped. isActive is true
 * only while the fragment is attached to a host activity that is not finishing. stopped turns true
 * on stop and also once state is saved, and false again on start.
 */
package com.fendaro.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    private boolean stopped = false;
    private boolean detached;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        detached = false;
    }

    @Override
    public void onDetach() {
        detached = true;
        super.onDetach();
    }

    protected boolean isActive() {
        return !detached && getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        stopped = true;
        super.onSaveInstanceState(outState);
    }
}
