/*
 * Drives the app under Robolectric the way a user and the system would. launch starts the launcher
 * activity. settle alternates idling the main looper with starting the intents the app fired. The
 * static stack mirrors the task's activities, so start, dropFinished and closeAll can pause, stop,
 * resume and destroy them in the right order. Tests share this state through the static methods:
 * launch resets the stack, while signOut closes it and clears the account caches.
 */
package com.quaneno.oa;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.biz.login.LoginActivity;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.lib.common.config.AuthManager;

import oaserver.OaServer;

/**
 * The start command (README "Start"): the app in Robolectric, started the way a phone starts it.
 * It starts the OA server stand-in, grants the permissions a user grants, starts the manifest's
 * launcher activity and lets the main looper run; each activity the app starts is started in turn
 * (the phone's part), a finished one leaves the screen. At the end it prints the activity shown
 * with its visible texts and writes a PNG of it to target/start/screen.png.
 *
 * Not a test (the normal run picks *Test only):
 * {@code mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false}; add
 * {@code -Dstart.grant=false} to start without granting the permissions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h760dp-xhdpi")
public class AppLauncher {

    /** What a user grants when the app asks at its start. */
    static final String[] USER_GRANTS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Each settle step advances the main looper's clock by 100 ms, so MAX_STEPS caps one settle at
     * 30 s of looper time.
     */
    private static final Duration STEP = Duration.ofMillis(100);
    private static final int MAX_STEPS = 300;
    /** Steps (of STEP, on the main looper's clock) with no new activity before the start counts as settled. */
    private static final int QUIET_STEPS = 50;
    /** The activities of the current launch, oldest first. */
    private static List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // Permissions are granted unless start.grant is exactly "false"; any other value, or none,
        // grants them.
        Activity shown = launch(!"false".equals(System.getProperty("start.grant")));
        System.out.println("[start] shown: " + (shown == null ? "(none: the app closed)" : shown.getClass().getName()));
        // A null result means every activity finished, so there is nothing to print or draw.
        if (shown == null) return;
        for (String text : visibleTexts(shown.getWindow().getDecorView())) {
            System.out.println("[start]   " + text);
        }
        // Only the latest dialog is checked, so older dialogs that are still showing are not
        // printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[start] dialog:");
            for (String text : visibleTexts(dialog.getWindow().getDecorView())) {
                System.out.println("[start]   " + text);
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("[start] last toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The dialog is drawn over the screen only while it is still showing.
        File png = writePng(shown, dialog != null && dialog.isShowing() ? dialog : null, new File("target/start/screen.png"));
        System.out.println("[start] PNG: " + png.getAbsolutePath());
    }

    /**
     * Starts the server stand-in and the app from its launcher activity, follows the activities
     * it starts until nothing new comes, and returns the activity in front (null when all finished).
     */
    public static Activity launch(boolean grantPermissions) throws IOException, InterruptedException {
        OaServer.start(new File("target/oa-server"));
        Application app = RuntimeEnvironment.getApplication();
        if (grantPermissions) {
            shadowOf(app).grantPermissions(USER_GRANTS);
        }
        // The fresh list drops the controllers of any earlier launch without closing them;
        // closeAll is what destroys them.
        stack = new ArrayList<>();
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity.
        start(stack, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return settle();
    }

    /**
     * Lets the main looper run after a user's action (a click, typed text) and follows the
     * activities the app starts until nothing new comes; returns the activity in front.
     */
    public static Activity settle() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        int quiet = 0;
        // Ends after QUIET_STEPS steps in a row with no new activity, or after MAX_STEPS in all.
        // Example: if a new screen starts at step 20, quiet reaches 50 at step 70 and the loop
        // ends.
        for (int step = 0; step < MAX_STEPS && quiet < QUIET_STEPS; step++) {
            // idleFor runs the posted messages that fall due within the next 100 ms of looper
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            Thread.sleep(20); // the app's network threads run in real time
            // Each step takes at most one started intent. Several intents started together are
            // handled one per step, in order.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(stack, next);
                quiet = 0;
            } else {
                quiet++;
            }
            // Finished activities are dropped on every step, so a screen that finishes itself
            // brings the one below it back.
            dropFinished(stack);
        }
        // A final idle runs whatever the last resume posted before the top activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Signs the account in through the login screen, as a user does (after leaving the app signed
     * out when someone still is), and returns the screen shown then.
     */
    public static Activity loginAs(String account) throws IOException, InterruptedException {
        Activity shown = launch(true);
        // When the app opens on anything but LoginActivity, it signs out and launches again. The
        // second launch's screen is used even if it still isn't the login screen.
        if (!(shown instanceof LoginActivity)) {
            signOut();
            shown = launch(true);
        }
        ((EditText) shown.findViewById(R.id.et_account)).setText(account);
        ((EditText) shown.findViewById(R.id.et_password)).setText("123456");
        // The click on tv_login starts the sign-in; settle then follows the screens it opens.
        shown.findViewById(R.id.tv_login).performClick();
        return settle();
    }

    /** Leaves the app signed out, as the next test expects (the caches live for the JVM). */
    public static void signOut() {
        // The activities are closed before AuthManager and UserCache are cleared.
        closeAll();
        AuthManager.getInstance().clear();
        UserCache.getInstance().clear();
    }

    /**
     * Closes the activities of the current launch, top first, as leaving the app does: their
     * observers of the app-wide bus stop with them (before a test ends or the app starts again).
     */
    public static void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            // Only the top activity is resumed, so only it is paused. Every activity is then
            // stopped and destroyed.
            if (i == stack.size() - 1) c.pause();
            c.stop().destroy();
        }
        stack = new ArrayList<>();
    }

    private static void start(List<ActivityController<? extends Activity>> stack, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        // An implicit intent is resolved through the package manager. It counts only when it
        // resolves to an activity of this package; otherwise component stays null and the intent
        // is treated as leaving the app.
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        // A permission request is only printed. Nothing is started, so the app gets no result back
        // from it.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            // the phone's permission dialog; the user grants nothing beyond what launch() granted
            String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            System.out.println("[start] the app asks for permissions: " + (names == null ? "" : String.join(", ", names)));
            return;
        }
        // Any intent not aimed at this package is only printed, and the stack stays as it is.
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            System.out.println("[start] leaves the app: " + intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            // An activity-alias is mapped to its target first, so the class loaded is the real
            // activity.
            type = Class.forName(className(component)).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the app starts an activity it doesn't have: " + component.getClassName(), e);
        }
        System.out.println("[start] starts " + type.getName());
        // singleTask or CLEAR_TOP: the running instance comes to the front and gets the intent
        int launchMode = launchMode(component);
        // Example: with a stack of Login, Main, Detail, a CLEAR_TOP intent for Main destroys
        // Detail, then Main gets the intent through newIntent, restart and resume. With no Main in
        // the stack, a new one is pushed instead.
        if (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                // The lowest instance of the class in the stack is the one reused.
                if (stack.get(i).get().getClass() == type) {
                    while (stack.size() > i + 1) {
                        stack.remove(stack.size() - 1).pause().stop().destroy();
                    }
                    stack.get(i).newIntent(intent).restart().resume();
                    return;
                }
            }
        }
        // The order follows the system's: the old top pauses, setup creates and resumes the new
        // activity, and then the old top stops.
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.pause();
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (below != null) below.stop();
    }

    /** A finished activity leaves the screen; the one below it comes back to the front. */
    private static void dropFinished(List<ActivityController<? extends Activity>> stack) {
        // Walking from the top keeps indexes valid during removal. A finished activity below the
        // top is stopped and destroyed without a pause, because only the top was resumed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            boolean top = i == stack.size() - 1;
            if (top) c.pause();
            c.stop().destroy();
            stack.remove(i);
            if (top && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
        }
    }

    /** The activity's class; an activity-alias (e.g. WeChat's .wxapi.WXEntryActivity) names its target. */
    private static String className(ComponentName component) {
        try {
            // targetActivity is set only for an activity-alias. An unknown component makes
            // getActivityInfo throw, and the component's own class name is used.
            String target = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0).targetActivity;
            return target != null ? target : component.getClassName();
        } catch (Exception e) {
            return component.getClassName();
        }
    }

    private static int launchMode(ComponentName component) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (Exception e) {
            // An unknown component counts as standard launch mode, so only the CLEAR_TOP flag can
            // reuse an instance of it.
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    /** The texts a user sees: shown TextViews and buttons, and the hint of an empty field in [ ]. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any of its ancestors is not visible, so a hidden
        // subtree is skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            // Buttons extend TextView, so their labels are collected here too. An EditText that
            // has text lists its text rather than its hint.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (view instanceof EditText && tv.getHint() != null && tv.getHint().length() > 0) {
                texts.add("[" + tv.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in order, depth first, so the texts come out in layout order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window (and a showing dialog over it, centred) into a PNG. */
    public static File writePng(Activity activity, Dialog dialog, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The size is at least 1x1, so createBitmap does not throw before the window has been laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill shows wherever the decor draws nothing.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            // A translucent black fill darkens the activity under the dialog.
            canvas.drawColor(0x99000000);
            canvas.save();
            // The translation centres the dialog's decor. A dialog larger than the screen gets a
            // negative offset and is clipped.
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        // Missing parent directories are created. If they can't be, FileOutputStream throws.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
