// Stand-in for the phone's LocalActivityManager: Robolectric cannot start embedded activities at
// SDK 35, so each tab's activity is built once per id with Robolectric's ActivityController and
// follows its TabActivity's lifecycle, as on a phone.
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
import java.util.Map;

@Implements(LocalActivityManager.class)
public class EmbeddedActivities {
    private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
    private ActivityController<? extends Activity> current;
    private boolean resumed;
    private boolean stopped;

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
            if (stopped) {
                current.restart();
                stopped = false;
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
        if (current != null) {
            current.stop();
            stopped = true;
        }
    }
}
