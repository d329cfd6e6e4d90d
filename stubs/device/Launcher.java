// The start: launches the app as the phone's launcher does (the manifest's MAIN/LAUNCHER
// activity), lets the splash pass, follows the main screen it opens and prints what it shows.
// Also the device around the app: the card, the calendar and media providers, and the answers of
// other apps (camera, gallery, mail) to startActivityForResult.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.caldavik.uflowers.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static DeviceCalendar calendar;
    public static MediaStore media;
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private static final Map<Activity, Activity> callers = new HashMap<>();

    /** Runs the app from the launcher and prints the main screen. */
    @Test
    public void start() {
        MainActivity main = launch();
        System.out.println(screen(main));
    }

    /** Starts the app as the launcher does and returns its main screen, splash passed. */
    public static MainActivity launch() {
        stack.clear();
        callers.clear();
        new File("/sdcard/").mkdirs();
        // as the phone's decoder, no picture from a file that is missing or not a picture
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        calendar = DeviceCalendar.install();
        for (String name : new String[]{"Home", "Work"}) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            RuntimeEnvironment.getApplication().getContentResolver().insert(DeviceCalendar.CALENDARS, values);
        }
        media = MediaStore.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        launch.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        Activity splash = build(launch);
        System.out.println("Splash: " + splash.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return (MainActivity) build(shadowOf(splash).getNextStartedActivity());
    }

    /** Builds and shows the activity an intent names; the one shown before it goes to the back. */
    public static Activity build(Intent intent) {
        return build(intent, null);
    }

    private static Activity build(Intent intent, Activity caller) {
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
        }
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.push(controller);
            callers.put(controller.get(), caller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the activity that the given one started last, as the phone would. */
    public static Activity follow(Activity from) {
        return build(shadowOf(from).getNextStartedActivity(), from);
    }

    /**
     * Closes the activity on top, as its finish or Back does, hands its result to the activity
     * that started it and brings the one below back to the front.
     */
    public static void close() {
        ActivityController<? extends Activity> top = stack.pop();
        Activity done = top.get();
        top.pause().stop().destroy();
        Activity caller = callers.remove(done);
        if (caller != null) {
            shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                    shadowOf(done).getResultIntent());
        }
        if (!stack.isEmpty()) {
            stack.peek().restart().resume();
        }
        idle();
    }

    /** Another app (camera, gallery, mail) answers what the activity asked of it last. */
    public static Intent answer(Activity caller, int resultCode, Intent data) {
        Intent asked = shadowOf(caller).getNextStartedActivity();
        shadowOf(caller).receiveResult(asked, resultCode, data);
        idle();
        return asked;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tab labels and the texts that the open tab shows. */
    public static String screen(MainActivity main) {
        StringBuilder out = new StringBuilder("Tabs:");
        TabWidget tabs = main.getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.append(" [").append(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText()).append(']');
        }
        Activity open = main.getLocalActivityManager().getCurrentActivity();
        out.append("\nOpen tab: ").append(main.getTabHost().getCurrentTabTag())
                .append(" (").append(open.getClass().getSimpleName()).append(")\n");
        texts(open.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Appends the texts of the visible text views under a view, a line each. */
    public static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
