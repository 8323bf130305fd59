package com.weldaza.fma.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.weldaza.fma.Application;
import com.weldaza.fma.server.utils.ApiCallUtils;
import com.weldaza.fma.server.utils.Endpoint;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command, with Robolectric as the host that stands in for an Android device: starts
 * the stub server, points the app at it, starts the app's launcher activity and follows each
 * activity the app starts, printing each screen and dialog the user reaches with its visible
 * texts; when an activity finishes, the one below it shows again. The texts given in the
 * start.taps property (comma-separated) are tapped in order as they show, as a user would.
 * It stops once nothing changes for five seconds. Run:
 * mvn -q test-compile exec:exec@start -Dstart.taps="Don't show again,Downtown Fitness,Tap anywhere to start"
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        List<String> taps = new ArrayList<>();
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (!tap.trim().isEmpty()) {
                taps.add(tap.trim());
            }
        }
        StubServer server = StubServer.start(0);
        Endpoint.MOCK.soap = server.getUrl();
        Endpoint.MOCK.engage = server.getUrl();
        ApiCallUtils.setEndpoint(Endpoint.MOCK);
        Application application = Application.getInstance();
        List<Activity> launched = new ArrayList<>();
        Activity activity = launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        launched.add(activity);
        String shown = "";
        long changed = System.currentTimeMillis();
        long end = changed + 120000;
        while (System.currentTimeMillis() - changed < 5000 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            Intent next = shadowOf(application).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = launch(next);
                launched.add(activity);
                changed = System.currentTimeMillis();
                continue;
            }
            // A finished activity shows the one below it again, as on a device.
            for (int i = launched.size() - 1; i > 0 && launched.get(i).isFinishing(); i--) {
                activity = launched.get(i - 1);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                    : activity.getWindow().getDecorView();
            String screen = (top == activity.getWindow().getDecorView()
                    ? "Screen " + activity.getClass().getSimpleName() : "Dialog") + ":" + texts(top, new StringBuilder());
            if (!screen.equals(shown)) {
                System.out.println(screen);
                shown = screen;
                changed = System.currentTimeMillis();
            }
            if (!taps.isEmpty() && tap(top, taps.get(0))) {
                System.out.println("Tap: " + taps.remove(0));
                changed = System.currentTimeMillis();
            }
        }
        server.stop();
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return out.toString();
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out.toString();
    }

    /**
     * Taps the shown view with the text: a list row, or the view or its first clickable parent.
     */
    private static boolean tap(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
                if (target.getParent() instanceof AbsListView) {
                    AbsListView list = (AbsListView) target.getParent();
                    int position = list.getPositionForView(target);
                    return list.performItemClick(target, position, list.getItemIdAtPosition(position));
                }
                if (target.isClickable()) {
                    return target.performClick();
                }
            }
            return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
