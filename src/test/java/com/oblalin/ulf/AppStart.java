/*
 * Starts the app under Robolectric, using the backend named by the quavera.endpoint property or
 * starting its own on port 0 when none is set. After the main load it prints the title, counts of
 * bikes and partners, the shown texts and the drawer entries.
 */
package com.oblalin.ulf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalin.ulf.topNavigation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.Backend;

/**
 * Not a test: the README's start command. It starts the app as Android does (ApplicationState,
 * then MainActivity) against the backend stand-in named by -Dquavera.endpoint (or one it starts
 * itself when none is named) and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend own = null;
        // A backend is started only when no endpoint is set, and only that one is stopped at the
        // end.
        if (System.getProperty("quavera.endpoint") == null) {
            own = Backend.start(0);
            System.setProperty("quavera.endpoint", own.getUrl());
        }
        System.out.println("Backend: " + System.getProperty("quavera.endpoint"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits on the same condition the account tests use for the main load.
        AppTestBase.waitUntil("the main load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ApplicationState.areLocalGroupsLoaded();
            }
        });
        System.out.println("Title: \"" + activity.getSupportActionBar().getTitle() + "\"");
        System.out.println("Loaded: " + ApplicationState.getBikeCount() + " bikes, "
                + ApplicationState.getPartners().size() + " partners");
        System.out.println("Visible texts:");
        printTexts(activity.getWindow().getDecorView());
        System.out.println("Drawer entries:");
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            System.out.println("  " + drawer.getAdapter().getItem(i));
        }
        // A backend named from outside is left running.
        if (own != null) {
            own.stop();
        }
    }

    /**
     * Walks the view tree depth first, printing shown, non-empty texts.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
