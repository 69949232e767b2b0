/*
 * Attaches a fragment with no view to an Activity so that the Activity's lifecycle steps reach one
 * listener. injectIfNeededIn adds the fragment under a fixed tag unless one is already there, and
 * runs the transaction at once so that get, which looks it up by the same tag, finds it straight
 * after. setListener then attaches the receiver. Each lifecycle override logs, forwards to the
 * listener if one is set, and only then calls the superclass method.
 */
package com.briviria.apcp.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.util.Log;

//A UI-less Fragment to log target Activity Life Cycle
public class APCPLifeCycleFragment extends Fragment {

    private static final String TAG = "APCPLifeCycleFragment";

    /**
     * Null until setListener is called, and each callback skips forwarding while it is null.
     */
    private IActivityLifeCycleListener mListener;

    public APCPLifeCycleFragment() {
    }

    /**
     * Returns null when no fragment with this tag has been added to the Activity's fragment
     * manager. The tag must match the one injectIfNeededIn uses.
     */
    public static APCPLifeCycleFragment get(Activity activity) {
        return (APCPLifeCycleFragment) activity
                .getFragmentManager()
                .findFragmentByTag("com.briviria.lifecycle.APCPLifeCycleFragment");
    }

    //Add APCPLifeCycleFragment in to the APCPromo Activity
    public static void injectIfNeededIn(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager != null) {
            if (fragmentManager.findFragmentByTag("com.briviria.lifecycle.APCPLifeCycleFragment") == null) {
                try {
                    fragmentManager
                            .beginTransaction()
                            .add(new APCPLifeCycleFragment(), "com.briviria.lifecycle.APCPLifeCycleFragment")
                            .commit();
                    // Runs the commit now rather than later, so a get call made right after finds
                    // the fragment instead of null.
                    fragmentManager.executePendingTransactions();
                } catch (Exception e) {
                    // Any exception while adding or running the transaction is only logged, and
                    // the Activity is left without the fragment.
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    public void setListener(IActivityLifeCycleListener listener) {
        mListener = listener;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "Life Cycle OnStart");
        if (mListener != null) {
            mListener.onStart();
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "Life Cycle OnResume");
        if (mListener != null) {
            mListener.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "Life Cycle OnPause");
        if (mListener != null) {
            mListener.onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "Life Cycle OnStop");
        if (mListener != null) {
            mListener.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Life Cycle OnDestroy");
        if (mListener != null) {
            mListener.onDestroy();
        }
        super.onDestroy();
    }
}
