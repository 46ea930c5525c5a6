package com.galrorix.cards.solitaire;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galrorix.cards.solitaire.stubs.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

/**
 * MainActivity started as the host starts it, online, against the game-server stand-in on
 * loopback. Taps go through the real views; time passes on the main looper and for real, since
 * deals, sounds and server answers come from other threads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public abstract class RunningApp {

    protected GameServerStub server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        server = new GameServerStub(0);
        server.start();
        System.setProperty("solitaire.server", server.baseUrl());
        setOnline(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        awaitScreen("MAIN_SCREEN/HOME");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("solitaire.server");
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    protected void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    protected String screen() {
        return activity.navigator.getCurrentScreen();
    }

    /** Lets the app run until it rests on the screen, for at most 20 s of app time. */
    protected void awaitScreen(String expected) {
        for (int i = 0; i < 40 && !(expected.equals(screen()) && !activity.navigator.isInTransit()); i++) {
            idle(500);
        }
        idle(1000);
        assertEquals(expected, screen());
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A finger tap: option views act on the touch itself, not on a click. */
    protected void touch(int id) {
        long t = SystemClock.uptimeMillis();
        view(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view(id).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(200);
    }

    protected void tap(int id) {
        View view = view(id);
        assertEquals("tapped view is shown", View.VISIBLE, view.getVisibility());
        view.performClick();
        idle(200);
    }
}
