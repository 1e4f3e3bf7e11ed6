/*
 * Starts the main screen as a guest through Robolectric and waits until the shared
 * ApplicationState reports local groups loaded. It then checks that state and the visible start
 * screen: a logged-out drawer, the logo in place of a title, and a welcome overlay that one click
 * hides. The counts of three bikes and four partners must match the data the load returns.
 */
package com.oblalin.ulf;

import android.view.View;
import android.widget.ListView;

import com.oblalin.ulf.topNavigation.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app starts as a guest, loads its data from the backend and shows the start screen.
 */
public class StartTest extends AppTestBase {

    @Test
    public void startsAsGuestWithDataAndWelcomeOverlay() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist when
        // they are read below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        // The load finishes asynchronously and loaded local groups are taken as its end; without
        // this wait the assertions below would race it.
        waitUntil("the main load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ApplicationState.areLocalGroupsLoaded();
            }
        });

        assertTrue(ApplicationState.isConfigured());
        assertNull(ApplicationState.getAppUser());
        assertEquals(3, ApplicationState.getBikeCount());
        assertEquals(4, ApplicationState.getPartners().size());
        assertNotNull(ApplicationState.getSettings());
        assertTrue(ApplicationState.areLocalGroupsLoaded());

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        String[] loggedOut = activity.getResources().getStringArray(R.array.nav_drawer_items_unknown_user);
        // The drawer has exactly one row per entry of the guest array; index 4 checks that the
        // guest array's own text is bound, not just an array of the same length.
        assertEquals(loggedOut.length, drawer.getAdapter().getCount());
        assertEquals(loggedOut[4], drawer.getAdapter().getItem(4));
        // The start screen shows the logo in place of a title.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adfc_logo).getVisibility());
        // An empty title, not null, is what hides the app name next to the logo.
        assertEquals("", activity.getSupportActionBar().getTitle());

        View welcome = activity.findViewById(R.id.welcome_browse_textbutton);
        assertTrue(welcome.isShown());
        welcome.performClick();
        // One click on the browse button must hide the whole overlay, not only start an animation.
        assertFalse(welcome.isShown());
    }
}
