package com.valvano.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valvano.backend.BackendServer;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;

/**
 * Starts the example under Robolectric: the backend stand-in on a free port of 127.0.0.1, then
 * {@link ExampleActivity} running the job named by -Djob with the JSON input of -Dinput (see the README).
 * The main looper's clock runs ten times as fast as the wall clock; a screen that the job starts is opened, handed to
 * the job's user ({@link ExampleActivity#user}), and closed when it finishes. The device draws the screens and plays
 * sounds and videos (its cameras and surfaces are the stand-ins of robolectric.properties); the user has granted the
 * camera and the storage, reads the screen and taps the views named in the input's "taps", in turn, each a second
 * of the device's clock after it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("sdkLog")) {
            ShadowLog.stream = System.out;
        } else {
            // the libraries print the stack traces of what they tolerate (no root tools, no key store)
            System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // the device: a display that draws the screens, and sounds and videos that play
        // (not for the plugin's scanners: the plugin's loading screen, left spinning over them, would hold the clock)
        ShadowView.setUseRealDrawTraversals(!System.getProperty("action", "").startsWith("deployScanner"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        JSONObject input = new JSONObject(System.getProperty("input", "{}"));
        JSONArray taps = input.optJSONArray("taps");
        int tapped = 0;
        long shownAt = 0;
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        Map<Integer, String> shown = new HashMap<>();
        Map<Activity, Intent> resultFor = new HashMap<>();
        BackendServer backend = BackendServer.start(0);
        try {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            String action = System.getProperty("action");
            if (action != null) {
                input.put("service", System.getProperty("service", "CordovaValvanoSDK")).put("action", action)
                        .put("args", new JSONArray(System.getProperty("args", "[]")));
            }
            activity.run(action == null ? System.getProperty("job", "initSDK") : "plugin", input, backend.url());
            long deadline = System.currentTimeMillis() + Long.getLong("timeoutMs", 60_000L);
            for (long now = System.currentTimeMillis(), then = now; !activity.done && now < deadline; then = now, now = System.currentTimeMillis()) {
                // while the user waits to tap, the device's clock goes no further than the tap's moment
                long step = shownAt == 0 ? 10 * (now - then) : Math.min(10 * (now - then), shownAt + 1000 - SystemClock.uptimeMillis());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, step)));
                Intent started = shadowOf(app).getNextStartedActivity();
                ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
                if (started != null) {
                    screens.add(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup());
                    if (forResult != null && forResult.requestCode >= 0) {
                        resultFor.put(screens.get(screens.size() - 1).get(), started);
                    }
                    if (activity.user != null) {
                        activity.user.accept(screens.get(screens.size() - 1).get());
                    }
                }
                for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                    if (screen.get().isFinishing()) {
                        screens.remove(screen);
                        if (resultFor.containsKey(screen.get())) {
                            // the screen's result goes back to the app, which started it for one
                            shadowOf(activity).receiveResult(resultFor.remove(screen.get()), shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
                        }
                        screen.pause().stop().destroy();
                    }
                }
                read(screens, shown);
                View view = taps == null || tapped >= taps.length() ? null : find(taps.getString(tapped), screens);
                if (view == null || !view.isShown()) {
                    shownAt = 0;
                } else if (shownAt == 0) {
                    shownAt = SystemClock.uptimeMillis();
                } else if (SystemClock.uptimeMillis() - shownAt >= 1000) {
                    ExampleActivity.print("the user taps " + taps.getString(tapped));
                    view.performClick();
                    tapped++;
                    shownAt = 0;
                }
                Thread.sleep(10);
            }
            ExampleActivity.print(activity.done ? "job ended" : "job timed out");
        } finally {
            backend.stop();
        }
    }

    /** Prints each text that the user sees change on the latest screen and the dialog over it (a countdown aside). */
    private static void read(List<ActivityController<? extends Activity>> screens, Map<Integer, String> shown) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        if (!screens.isEmpty()) {
            views.addAll(views(screens.get(screens.size() - 1).get().getWindow().getDecorView()));
        }
        if (dialog != null && dialog.isShowing()) {
            views.addAll(views(dialog.getWindow().getDecorView()));
        }
        for (View view : views) {
            if (view instanceof TextView && !(view instanceof Button) && view.isShown()) {
                String text = ((TextView) view).getText().toString();
                if (!text.isEmpty() && !text.replaceAll("\\d", "").equals(shown.put(view.getId(), text.replaceAll("\\d", "")))) {
                    ExampleActivity.print("the screen shows \"" + text.replace("\n", " ") + "\"");
                }
            }
        }
    }

    /** The view and all views in it. */
    private static List<View> views(View top) {
        List<View> views = new ArrayList<>(List.of(top));
        for (int i = 0; i < views.size(); i++) {
            for (int child = 0; views.get(i) instanceof ViewGroup && child < ((ViewGroup) views.get(i)).getChildCount(); child++) {
                views.add(((ViewGroup) views.get(i)).getChildAt(child));
            }
        }
        return views;
    }

    /** The view of that id name on the dialog shown, else on the latest screen. */
    private static View find(String name, List<ActivityController<? extends Activity>> screens) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null || screens.isEmpty() ? view : screens.get(screens.size() - 1).get().findViewById(id);
    }
}
