/*
 * Helpers shared by the Robolectric tests. One polls a condition while draining the main looper,
 * two search a view tree depth-first, one registers a share target with the shadow package
 * manager, and two start and stop a stub server whose address reaches the app through a system
 * property. startServer and stopServer are meant as a pair, and stopServer may run even when no
 * server was started.
 */
package com.talsabex.camera;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.talsabex.camera.net.ServerConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.Predicate;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Waits for work that other threads hand to the main looper. */
public class TestUtil {

    public interface Condition {
        boolean met();
    }

    /**
     * Each pass first runs everything queued on the main looper and then asks the condition, so
     * work that a background thread posted is seen on that pass. It returns false after about 30
     * seconds of wall time, and callers wrap the result in assertTrue.
     */
    public static boolean waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return true;
            }
            // The short sleep lets other threads run and post before the next idle.
            Thread.sleep(20);
        }
        return false;
    }

    /** The first view of that type in the tree under root. */
    public static <T> T find(View root, Class<T> type) {
        // Matching uses isInstance, so subclasses match too, and a null result of the search
        // passes through cast as null.
        return type.cast(find(root, (Predicate<View>) type::isInstance));
    }

    /** The first view in the tree under root, root first, that matches. */
    public static View find(View root, Predicate<View> match) {
        // The search is pre-order: a matching ViewGroup wins over its children, and earlier
        // children win over later ones.
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An app on the device that takes a shared picture. */
    public static void shareApp() {
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Send";
        chat.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), chat);
    }

    /** Starts the local server on data and points the app's servers at it. */
    public static StubServer startServer(File data) throws IOException {
        StubServer server = new StubServer(data);
        // The string that start returns stays under KEY_SERVER until stopServer clears it.
        System.setProperty(ServerConfig.KEY_SERVER, server.start(0));
        return server;
    }

    /** Stops the server, if one was started, and points the app back at its own URLs. */
    public static void stopServer(StubServer server) {
        if (server != null) {
            server.stop();
        }
        // The property is cleared even when there is no server, so no test leaves it set for the
        // next one.
        System.clearProperty(ServerConfig.KEY_SERVER);
    }
}
