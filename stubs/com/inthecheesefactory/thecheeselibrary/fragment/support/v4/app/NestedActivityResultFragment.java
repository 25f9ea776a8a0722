/*
 * Stand-in for NestedActivityResultFragment of an outside fragment library (thecheeselibrary),
 * which no registry serves: a replacement written from the app's callers. A support Fragment that,
 * while started, gets the activity results posted on ActivityResultBus in its onActivityResult.
 */
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app;

import android.support.v4.app.Fragment;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;

public class NestedActivityResultFragment extends Fragment {

    @Override
    public void onStart() {
        super.onStart();
        ActivityResultBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        ActivityResultBus.getInstance().unregister(this);
        super.onStop();
    }
}
