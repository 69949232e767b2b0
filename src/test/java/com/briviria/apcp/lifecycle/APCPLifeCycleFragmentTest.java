/*
 * Checks, under Robolectric, that injecting the lifecycle fragment into one activity twice leaves
 * a single fragment. The same instance must come back from get each time. A listener set on that
 * fragment must then receive the activity's start, resume, pause, stop and destroy in that order.
 */
package com.briviria.apcp.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class APCPLifeCycleFragmentTest {

    @Test
    public void injectsOnceAndForwardsLifeCycle() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        APCPLifeCycleFragment.injectIfNeededIn(activity);
        APCPLifeCycleFragment fragment = APCPLifeCycleFragment.get(activity);
        // The second inject must find the fragment added by the first call, and the size check
        // below shows that no duplicate was added.
        APCPLifeCycleFragment.injectIfNeededIn(activity);
        assertSame(fragment, APCPLifeCycleFragment.get(activity));
        assertEquals(1, activity.getFragmentManager().getFragments().size());

        List<String> calls = new ArrayList<>();
        fragment.setListener(new IActivityLifeCycleListener() {
            public void onStart() { calls.add("start"); }
            public void onResume() { calls.add("resume"); }
            public void onPause() { calls.add("pause"); }
            public void onStop() { calls.add("stop"); }
            public void onDestroy() { calls.add("destroy"); }
        });
        // The controller has only run create so far, so these are the first transitions the
        // listener can see. Create happened before setListener and is not expected in the list.
        controller.start().resume().pause().stop().destroy();
        assertEquals(List.of("start", "resume", "pause", "stop", "destroy"), calls);
    }
}
