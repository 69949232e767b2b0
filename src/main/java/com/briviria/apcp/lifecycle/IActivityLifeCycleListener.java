package com.briviria.apcp.lifecycle;

/**
 * Receives the host activity's life cycle, handed in through APCPLifeCycleFragment.setListener.
 */
public interface IActivityLifeCycleListener {
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
