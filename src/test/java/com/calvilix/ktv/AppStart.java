package com.calvilix.ktv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Starts the app as the device does, with Robolectric as its host (README: "Start the app"). Robolectric creates
 * the application from the manifest; this launches the activity that the MAIN/LAUNCHER intent resolves to, then
 * runs the main looper and its delayed messages for {@link #RUN_MS} of app time, step by step. It prints each screen
 * that opens (activities and dialogs), each toast, broadcast, bound service and activity started (and starts that
 * activity too, as the system would), and saves a PNG of the screen as it looks then under target/screens/.
 * It starts nothing that the app does not start, and checks nothing. When the app calls System.exit the process
 * ends there, after what happened before has been printed.
 * Not a test (its name does not end in Test): run it with {@code mvn -q test-compile exec:exec@start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AppStart {
    private static final long RUN_MS = 60_000, STEP_MS = 100;
    /** Set once the run has ended by itself, so that its own exit is not taken for the app's. */
    private static final String ENDED = "ktv.start.ended";
    private static final String DEVICE_ID = "8f3a1c2e9b7d4a60";

    private final File screens = new File("target/screens");
    private Application app;
    private long start;
    private int shots, toasts, toastsShot, dialogs, broadcasts;
    /** The activities on the back stack, the top one last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Dialog> openDialogs = new ArrayList<>();
    private final Map<Toast, Long> toastTimes = new HashMap<>();

    public static void main(String[] args) {
        // Binding a service creates it and hands its binder over, as the system does.
        System.setProperty("robolectric.bindRealServices", "true");
        Result result = new JUnitCore().run(AppStart.class);
        System.setProperty(ENDED, "true");
        for (Failure failure : result.getFailures()) {
            System.out.println("The run stopped: " + failure.getTrace());
        }
        System.out.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        start = SystemClock.uptimeMillis();
        screens.mkdirs();
        for (File old : screens.listFiles()) {
            old.delete();
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!Boolean.getBoolean(ENDED)) {
                try {
                    report();
                } catch (Throwable e) {
                    say("(" + e + ")");
                }
                say("the app ended the process (System.exit)");
            }
        }));
        say("application " + app.getClass().getName() + " (" + app.getPackageName() + ") created from the manifest");
        say("server: " + System.getProperty("ktv.server"));
        // Robolectric's device has no id of its own; a box has one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        say("device id (ANDROID_ID): " + DEVICE_ID);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        launch.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        say("launcher intent resolves to " + info.activityInfo.name);
        shadowOf(app).clearNextStartedActivities();
        app.startActivity(launch);
        report();

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (SystemClock.uptimeMillis() - start < RUN_MS && !stack.isEmpty()) {
            looper.idleFor(Duration.ofMillis(STEP_MS));
            Thread.sleep(STEP_MS / 10); // lets the app's worker threads keep pace with its clock
            report();
        }
        say(stack.isEmpty() ? "no screen is left open" : "stopped after " + RUN_MS / 1000 + " s of app time");
    }

    /** Prints what happened since the last call, starts the activities the app asked for, and saves new screens. */
    private synchronized void report() {
        boolean changed = false;
        ShadowApplication shadowApp = shadowOf(app);
        for (List<Intent> started = new ArrayList<>(); ; started.clear()) {
            report(shadowApp);
            for (Intent intent; (intent = shadowApp.getNextStartedActivity()) != null; ) {
                started.add(0, intent); // the latest comes first
            }
            if (started.isEmpty()) break;
            for (Intent intent : started) {
                changed |= startActivity(intent);
            }
        }
        changed |= toasts > toastsShot;
        toastsShot = toasts;
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (; dialogs < all.size(); dialogs++) {
            Dialog dialog = all.get(dialogs);
            openDialogs.add(dialog);
            say("screen opens: dialog " + dialog.getClass().getName());
            changed = true;
        }
        for (int i = openDialogs.size() - 1; i >= 0; i--) {
            if (!openDialogs.get(i).isShowing()) {
                say("dialog closes: " + openDialogs.remove(i).getClass().getName());
            }
        }
        if (changed) {
            shoot();
        }
        System.out.flush();
    }

    /** Prints the toasts, broadcasts and services since the last call, and ends the activities that finish. */
    private void report(ShadowApplication shadowApp) {
        List<Toast> shown = shadowApp.getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            toastTimes.put(shown.get(toasts), SystemClock.uptimeMillis());
            say("toast: \"" + textOf(shown.get(toasts)) + "\"");
        }
        List<Intent> sent = shadowApp.getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {
            say("broadcast sent: " + sent.get(broadcasts));
        }
        for (Intent service; (service = shadowApp.getNextStartedService()) != null; ) {
            say("service bound/started: " + service);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                say("activity finishes: " + activity.getClass().getSimpleName());
                ActivityController<? extends Activity> controller = stack.remove(i);
                if (i == stack.size()) {
                    controller.pause();
                    if (!stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume().topActivityResumed(true);
                        say("screen shows again: activity " + stack.get(stack.size() - 1).get().getClass().getName());
                        toastsShot = -1; // a new picture
                    }
                }
                controller.stop().destroy();
            }
        }
    }

    /** Starts an activity of the app as the system does; false when the app has no such activity. */
    private boolean startActivity(Intent intent) {
        say("activity started: " + intent);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            say("  (" + (info == null ? "no activity" : info.activityInfo.packageName) + " answers it here; not started)");
            return false;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) {
                below.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            controller.setup();
            say("screen opens: activity " + type.getName());
            if (below != null && !below.get().isFinishing()) {
                below.stop();
            }
            return true;
        } catch (ClassNotFoundException e) {
            say("  (" + info.activityInfo.name + " is not in the build; not started)");
            return false;
        }
    }

    /** Saves the top activity with the dialogs and the toasts over it, as the screen shows them. */
    private void shoot() {
        if (stack.isEmpty()) return;
        Activity top = stack.get(stack.size() - 1).get();
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        Bitmap screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.BLACK);
        draw(canvas, top.getWindow());
        String name = top.getClass().getSimpleName();
        for (Dialog dialog : openDialogs) {
            if (dialog.isShowing()) {
                draw(canvas, dialog.getWindow());
                name = dialog.getClass().getSimpleName();
            }
        }
        for (Toast toast : shadowOf(app).getShownToasts()) {
            long shownFor = toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000;
            if (!shadowOf(toast).isCancelled() && toastTimes.containsKey(toast)
                    && SystemClock.uptimeMillis() - toastTimes.get(toast) < shownFor) {
                drawToast(canvas, textOf(toast));
                name += "-toast";
            }
        }
        File file = new File(screens, String.format(Locale.ROOT, "%02d-%s.png", ++shots, name));
        try (OutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            say("  picture: " + file.getPath());
        } catch (Exception e) {
            say("  picture " + file.getPath() + " not saved: " + e);
        }
    }

    private void draw(Canvas canvas, Window window) {
        View decor = window.getDecorView();
        WindowManager.LayoutParams attrs = window.getAttributes();
        if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
            canvas.drawColor(Color.argb((int) (attrs.dimAmount * 255), 0, 0, 0));
        }
        Rect frame = new Rect();
        Gravity.apply(attrs.gravity == 0 ? Gravity.CENTER : attrs.gravity, decor.getWidth(), decor.getHeight(),
                new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), attrs.x, attrs.y, frame);
        canvas.save();
        canvas.translate(frame.left, frame.top);
        decor.draw(canvas);
        canvas.restore();
    }

    /** A text toast as the system draws it: its notification view at the bottom of the screen. */
    private void drawToast(Canvas canvas, String text) {
        int layout = app.getResources().getIdentifier("transient_notification", "layout", "android");
        View view = LayoutInflater.from(app).inflate(layout, null);
        ((TextView) view.findViewById(app.getResources().getIdentifier("message", "id", "android"))).setText(text);
        view.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        int yOffset = app.getResources().getDimensionPixelSize(
                app.getResources().getIdentifier("toast_y_offset", "dimen", "android"));
        canvas.save();
        canvas.translate((canvas.getWidth() - view.getWidth()) / 2f, canvas.getHeight() - yOffset - view.getHeight());
        view.draw(canvas);
        canvas.restore();
    }

    private static String textOf(Toast toast) {
        return ReflectionHelpers.getField(shadowOf(toast), "text");
    }

    private void say(String what) {
        System.out.printf(Locale.ROOT, "[%7.3f s] %s%n", (SystemClock.uptimeMillis() - start) / 1000.0, what);
        System.out.flush();
    }
}
