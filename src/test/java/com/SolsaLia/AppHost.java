package com.SolsaLia;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.SolsaLia.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would, under Robolectric: the server stand-in behind the app's API setting,
 * the activity an intent names, and then every activity the app itself starts, in order.
 */
public final class AppHost {

    public static StubServer server;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private final Map<Activity, Intent> requestIntents = new HashMap<>();
    /** Intents the app started that name no activity of its own (browser, share sheet, store...). */
    public final List<Intent> outside = new ArrayList<>();
    /** When set, each screen is printed here as it shows. */
    public PrintStream log;

    /** Starts the server stand-in once per JVM and points the app at it. */
    public static void startServer() {
        if (server == null) {
            server = StubServer.start();
            System.setProperty("solsalia.api.url", server.url());
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the app finish what it started: main-looper work, requests to the stand-in and their answers. */
    public static void settle() {
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 6 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean busy = server != null && server.inFlight() > 0 || requestRunning();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Whether one of OkHttp's threads is running a call now (it names itself after the call's URL meanwhile). */
    private static boolean requestRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }

    /** Starts the launcher activity of the manifest. */
    public Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Starts the activity the intent names, then follows the activities the app starts from there. */
    public Activity start(Intent intent) {
        open(intent);
        return follow();
    }

    /**
     * Opens every activity the app started since the last call, as Android would, hands the result of
     * each activity that finished to the one that started it for a result, and returns the top one.
     */
    public Activity follow() {
        settle();
        print();
        boolean moved = true;
        while (moved) {
            moved = false;
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                open(next);
                settle();
                print();
                moved = true;
            }
            ActivityController<? extends Activity> last = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (last != null && (last.get().isFinishing() || last.get().isDestroyed()) && stack.size() > 1) {
                closeTop();
                settle();
                print();
                moved = true;
            }
        }
        return top();
    }

    /** Removes the finished top activity, handing its result back and resuming the one below. */
    private void closeTop() {
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        Activity a = done.get();
        Integer requestCode = requestCodes.remove(a);
        ActivityController<? extends Activity> below = null;
        for (int i = stack.size() - 1; i >= 0 && below == null; i--) {
            if (!stack.get(i).get().isFinishing() && !stack.get(i).get().isDestroyed()) {
                below = stack.get(i);
            }
        }
        if (!a.isDestroyed()) {
            done.pause().stop().destroy();
        }
        if (below != null) {
            below.restart();
            if (requestCode != null) {
                shadowOf(below.get()).receiveResult(requestIntents.remove(a), shadowOf(a).getResultCode(),
                        shadowOf(a).getResultIntent());
            }
            below.resume();
        }
    }

    private String printed;

    private void print() {
        String now = log == null || top() == null ? null : describe(top());
        if (now != null && !now.equals(printed)) {
            log.println(now);
            printed = now;
        }
    }

    public Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** The user leaves the app a moment and comes back: the top activity stops, then starts and resumes again. */
    public Activity leaveAndReturn() {
        ActivityController<? extends Activity> c = controllerOf(top());
        c.pause().stop();
        settle();
        c.restart().resume();
        return follow();
    }

    /** Presses back on the top activity and follows what it starts. */
    public Activity back() {
        Activity a = top();
        a.onBackPressed();
        return follow();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(app().getPackageManager());
        }
        Class<? extends Activity> type;
        try {
            type = component == null ? null : (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            type = null;
        }
        if (type == null) {
            outside.add(intent);
            return;
        }
        Activity previous = top();
        Integer requestCode = null;
        if (previous != null) {
            ShadowActivity.IntentForResult forResult = shadowOf(previous).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(intent)) {
                shadowOf(previous).getNextStartedActivityForResult();
                requestCode = forResult.requestCode;
            }
            ActivityController<? extends Activity> pc = controllerOf(previous);
            pc.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
        stack.add(c);
        if (requestCode != null) {
            requestCodes.put(c.get(), requestCode);
            requestIntents.put(c.get(), intent);
        }
        c.setup();
        if (previous != null) {
            ActivityController<? extends Activity> pc = controllerOf(previous);
            if (noHistory(previous)) {
                previous.finish();
            }
            if (previous.isFinishing()) {
                pc.stop().destroy();
            } else {
                pc.stop();
            }
        }
    }

    /** Whether the manifest marks the activity noHistory: Android finishes it once another opens above it. */
    private static boolean noHistory(Activity a) {
        try {
            return (app().getPackageManager().getActivityInfo(a.getComponentName(), 0).flags & ActivityInfo.FLAG_NO_HISTORY) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == a) {
                return c;
            }
        }
        throw new IllegalStateException("not started here: " + a);
    }

    /** The terms accepted and the intro seen, as the first run leaves them. */
    public static void firstRunDone() {
        ApplicationSettings settings = new ApplicationSettings(app());
        settings.setTosAccepted(true);
        settings.setIntroScreenFlag(false);
    }

    /**
     * Signs in by phone as a user does: the login screen, its phone button, the Account Kit stand-in's
     * form; returns the screen the app goes to after the server answered.
     */
    public Activity signInByPhone(String phone) {
        Activity login = start(new Intent(app(), LoginActivity.class));
        login.findViewById(R.id.loginPhoneButton).performClick();
        Activity kit = follow();
        find(kit.getWindow().getDecorView(), EditText.class).setText(phone);
        find(kit.getWindow().getDecorView(), Button.class).performClick();
        return follow();
    }

    /** The first view of the type under a view, or null. */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown screen's name and its visible texts, then each dialog that shows and its texts. */
    public static String describe(Activity a) {
        StringBuilder sb = new StringBuilder();
        if (a == null) {
            return "(no screen)";
        }
        sb.append("Screen: ").append(a.getClass().getName()).append('\n');
        texts(a.getWindow().getDecorView(), sb);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                sb.append("Dialog:\n");
                texts(d.getWindow().getDecorView(), sb);
            }
        }
        return sb.toString();
    }

    /** The visible texts under a view, one a line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                sb.append("  ").append(t.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }

    /** settle(), and until the AsyncTasks the app runs in the background are done (the older screens load with them). */
    public static void settleTasks() {
        long deadline = System.currentTimeMillis() + 60000;
        do {
            settle();
        } while (tasksBusy() && System.currentTimeMillis() < deadline);
    }

    private static java.util.concurrent.ThreadPoolExecutor pool() {
        return (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
    }

    private static boolean tasksBusy() {
        return pool().getActiveCount() > 0 || !pool().getQueue().isEmpty();
    }

    /**
     * follow(), waiting on each screen it opens until its AsyncTasks are done; a task that ends while
     * follow() runs has its result handed on by one more pass.
     */
    public Activity followTasks() {
        Activity top;
        long done;
        do {
            done = pool().getCompletedTaskCount();
            settleTasks();
            top = follow();
        } while (tasksBusy() || pool().getCompletedTaskCount() != done);
        return top;
    }

    /** settle(), until the condition holds or 20 seconds pass (work on the app's own threads may start late). */
    public static boolean settleUntil(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            settle();
        }
        return condition.getAsBoolean();
    }

    /**
     * Places a recorded call of the prank for the signed-in user as the app sends it (POST /v1/user/calls,
     * through RequestInterface); hangUp ends it at once, as the call screen's hang-up does. Returns its id.
     */
    public static int placeCall(int prankId, String phone, boolean hangUp) throws java.io.IOException {
        com.SolsaLia.network.RequestInterface api = api();
        retrofit2.Response<com.SolsaLia.models.CallsRequest> placed = api.performCall(prankId, phone, "", 1, 0, null, new HashMap<String, Integer>()).execute();
        if (!placed.isSuccessful()) {
            throw new IllegalStateException("call not placed: " + placed.errorBody().string());
        }
        if (hangUp) {
            api.performHangup(placed.body().getId()).execute();
        }
        return placed.body().getId();
    }

    /** The app's requests as the signed-in user sends them, for a test to place input or read what the server holds. */
    public static com.SolsaLia.network.RequestInterface api() {
        return com.SolsaLia.network.ServiceGenerator.createService(
                com.SolsaLia.network.RequestInterface.class, new ApplicationSettings(app()).getJwtToken());
    }

    /** Waits until the server stand-in has ended each call (complete, voicemail or failed). */
    public static void awaitEnded(int... callIds) throws InterruptedException {
        for (int id : callIds) {
            while (server.callStatus(id) < 3) {
                Thread.sleep(100);
            }
        }
    }

    /** Lets bindService reach the app's service as Android does: one instance, created, hands its own binder on. */
    public static <S extends Service> S serveBinding(Class<S> type) {
        Intent intent = new Intent(app(), type);
        S service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), type), service.onBind(intent));
        return service;
    }

    /** Runs the main looper's tasks one at a time, as they come, until the condition holds or 20 s pass. */
    public static boolean stepUntil(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        return condition.getAsBoolean();
    }

    /** follow(), with the connection down: every request the app makes meanwhile fails. */
    public Activity followOffline() throws IOException {
        String url = System.getProperty("solsalia.api.url");
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("solsalia.api.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            return follow();
        } finally {
            System.setProperty("solsalia.api.url", url);
        }
    }

    /** How many service connections that objects of the type made are bound now. */
    public static int boundBy(Class<?> owner) {
        int bound = 0;
        for (ServiceConnection connection : shadowOf(app()).getBoundServiceConnections()) {
            if (connection.getClass().getEnclosingClass() == owner) {
                bound++;
            }
        }
        return bound;
    }

    /** Follows until the top screen is of the type, or 20 s pass: for a screen that a chain of requests leads to. */
    public Activity followTo(Class<? extends Activity> type) {
        long deadline = System.currentTimeMillis() + 20000;
        Activity top = follow();
        while (!type.isInstance(top) && System.currentTimeMillis() < deadline) {
            top = follow();
        }
        return top;
    }

    /** followTasks(), also running the services the app starts (serve()), until the condition holds or 30 s pass. */
    public Activity followUntil(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        Activity top;
        do {
            serve();
            top = followTasks();
        } while ((!condition.getAsBoolean() || shadowOf(app()).peekNextStartedService() != null) && System.currentTimeMillis() < deadline);
        return top;
    }

    private final Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new HashMap<>();
    private int startId;

    /**
     * Runs the services the app started as Android does: one instance a service, created on its first start, each
     * start handed to its onStartCommand; one that stopped itself is destroyed first, and made anew by a later start.
     */
    @SuppressWarnings("unchecked")
    public void serve() {
        for (java.util.Iterator<org.robolectric.android.controller.ServiceController<? extends android.app.Service>> i = services.values().iterator(); i.hasNext(); ) {
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> c = i.next();
            if (shadowOf(c.get()).isStoppedBySelf()) {
                c.destroy();
                i.remove();
            }
        }
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (name == null) {
                continue;
            }
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> c = services.get(name);
            if (c == null) {
                try {
                    c = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, c);
                c.get().onCreate(); // not create(): that idles the main looper before the start is handed on
            }
            c.withIntent(intent).startCommand(0, ++startId);
        }
    }
}
