// Stand-in for the phone's LocalActivityManager: Robolectric cannot start embedded activities at
// SDK 35, so each tab's activity is built once per id with Robolectric's ActivityController and
// follows its TabActivity's lifecycle, as on a phone: the TabActivity's stop stops each started
// one, and one that was stopped is restarted before it resumes.
package device;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Implements(LocalActivityManager.class)
public class EmbeddedActivities {
    private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
    private ActivityController<? extends Activity> current;
    private boolean resumed;
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = started.get(id);
        if (controller == null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
            started.put(id, controller);
        }
        if (controller != current) {
            dispatchPause(false);
            current = controller;
        }
        dispatchResume();
        return current.get().getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current == null ? null : current.get();
    }

    @Implementation
    protected void dispatchResume() {
        if (current != null && !resumed) {
            if (stopped.remove(current)) {
                current.restart();
            }
            current.resume();
            resumed = true;
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        if (current != null && resumed) {
            current.pause();
            resumed = false;
        }
    }

    @Implementation
    protected void dispatchStop() {
        dispatchPause(false);
        for (ActivityController<? extends Activity> controller : started.values()) {
            if (stopped.add(controller)) {
                controller.stop();
            }
        }
    }
}
