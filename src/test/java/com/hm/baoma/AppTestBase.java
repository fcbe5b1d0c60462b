/*
 * Shared setup and helpers for the app's Robolectric tests. Before each test the backend is
 * started, its store is reset, and a fixed list of runtime permissions is granted. Helpers then
 * seed members straight into the store, write the sign-in preferences, and launch activities.
 * Others pump the main looper until asynchronous work the screens started has delivered a result,
 * so assertions run against settled screens.
 */
package com.hm.baoma;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;
import backend.Store;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Runs the app under Robolectric against a fresh backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Context context;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start();
        // Reset comes after start, so each test sees only the data it seeds itself.
        Store.reset();
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Registers a member straight in the stand-in and returns it. */
    protected Store.Member member(String name, String password) {
        Store store = Store.get();
        Store.Member member = new Store.Member();
        // newId must return digits because the invitation code parses it: id 7 gives BM100007.
        member.member_id = store.newId();
        member.member_name = name;
        member.member_pw = password;
        member.member_real_name = name + "真名";
        member.member_img = BackendServer.imageUrl("member" + member.member_id + ".png");
        member.member_invitation_code = "BM" + (100000 + Integer.parseInt(member.member_id));
        store.members.put(member.member_id, member);
        return member;
    }

    /** Leaves the preferences as sign-in leaves them for this member. */
    protected void signIn(Store.Member member) {
        // commit writes synchronously, so an activity launched right afterwards already reads the
        // signed-in state.
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putInt("isRegedit", 1).putInt("isLogin", 1)
                .putString("member_id", member.member_id)
                .putString("member_name", member.member_name)
                .putString("member_img", member.member_img)
                .putString("member_real_name", member.member_real_name).commit();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
                : Robolectric.buildActivity(type, intent);
        // setup takes the activity through create, start, resume and becoming visible, so its
        // views exist on return.
        return controller.setup().get();
    }

    /** Runs the main looper until the condition holds (background requests finish meanwhile). */
    protected void waitFor(BooleanSupplier condition) {
        // The 15 s deadline is wall-clock time, not the looper's clock. Each pass runs whatever is
        // queued on the main looper, then sleeps 20 ms so background threads can progress and post
        // to it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle after the condition holds runs anything posted alongside the result that
        // satisfied it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the requests started so far have come back (they run one after another). */
    protected void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        AtomicBoolean done = new AtomicBoolean();
        // The serial executor runs its tasks one at a time in order, so this marker runs only
        // after every task queued before it. The idle above first lets the main thread queue
        // whatever it has pending.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
    }

    /** Waits until the activity starts another one and returns that intent. */
    protected Intent waitForStart(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // peek only looks, while get consumes the intent, so a later wait sees the next start.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until a toast with this text is shown. */
    protected void waitForToast(String text) {
        // Only the latest toast counts, so if a toast with the same text is still the latest, this
        // returns at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idling runs whatever the click posted to the main thread before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
