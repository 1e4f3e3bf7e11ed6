/*
 * Tests the start screen, the info pages reached from the drawer, the feedback form, the about
 * screen and the data reloads, against the local backend set up by AppTestBase. Most tests start
 * MainActivity through startMain, which waits for the data and the advertisement image and leaves
 * the welcome overlay. newProcess clears the static state while the "shared_settings" preferences
 * survive, so a test can check what a restart reads back. adminSends changes the backend's data
 * mid-test, and some tests stop the backend and restart it on the same port to force a network
 * error and then a retry.
 */
package com.oblalin.ulf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionMenu;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.oblalin.ulf.bikecalendar.CalendarFragment;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.info.InfoSiteFragment;
import com.oblalin.ulf.info.appinfo.AboutAppActivity;
import com.oblalin.ulf.info.partners.PartnerListActivity;
import com.oblalin.ulf.info.websites.InfoItemActivity;
import com.oblalin.ulf.stations.StationActivity;
import com.oblalin.ulf.topNavigation.MainActivity;
import com.quavera.frontend.ulf0main.Bike;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen, the info pages, feedback, about the app and the reload.
 */
public class InfoTest extends AppTestBase {

    /**
     * Path of the app's data models on the backend; adminSends puts the backend's URL in front of
     * it.
     */
    private static final String MODELS = "/yambas/rest/apps/ULF0/models/ULF0Main/";

    /** Starts MainActivity as a guest, waits for the data and the advertisement image. */
    private static ActivityController<MainActivity> startMain(Intent intent) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitForData();
        // Leaves the welcome overlay only if it shows, so the caller gets the start screen either
        // way.
        View welcome = controller.get().findViewById(R.id.welcome_browse_textbutton);
        if (welcome != null && welcome.isShown()) {
            welcome.performClick();
        }
        return controller;
    }

    private static void waitForData() throws Exception {
        // All three must hold: the local groups are loaded, the new image is loaded, and no image
        // request is still under way.
        waitUntil("the data and the advertisement image", () -> ApplicationState.areLocalGroupsLoaded()
                && ApplicationState.isNewAdvImageLoaded() && !ApplicationState.isNewAdvRequestSent());
    }

    /** A new process: the app's static state is gone, its preferences are kept. */
    private static void newProcess() throws Exception {
        // Unlike the base class's set-up, this leaves the snackbar manager as it is.
        resetStatics(ApplicationState.class);
        resetStatics(NetworkHeadlessFragment.class);
    }

    private static Fragment content(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static SharedPreferences prefs() {
        // The name must match the one the app uses, since the tests read and preset the app's keys
        // here.
        return org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("shared_settings", Context.MODE_PRIVATE);
    }

    /** Taps the drawer entry at position (null: the reload row) and lets the drawer close. */
    private static void drawer(Activity activity, Integer position) {
        // The Integer lets null stand for the reload row; the drawer opens and closes without
        // animation, and one idle lets the click take effect.
        DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        layout.openDrawer(GravityCompat.START, false);
        if (position == null) {
            activity.findViewById(R.id.reload_view).performClick();
        } else {
            shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(position);
        }
        layout.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Changes the stand-in's data as its admin would. */
    private void adminSends(String method, String path, String json) throws Exception {
        // Sends JSON as the admin; the body is written even when it is empty, as for the DELETEs.
        // The stream is closed before the code is read, and any code from 300 up fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getUrl() + MODELS + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString("admin@example.org:admin-pass".getBytes(StandardCharsets.UTF_8)));
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(c.getResponseCode() < 300);
    }

    private static List<String> bikeNames() {
        List<String> names = new ArrayList<>();
        // Names come from the bikes held in ApplicationState, not from the screen.
        for (Bike bike : ApplicationState.getBikes()) {
            names.add(bike.getBikeName());
        }
        return names;
    }

    /** Opens an InfoItemActivity as the intent asks and returns the URL its page loads. */
    private static String pageOf(Intent intent) throws Exception {
        final InfoItemActivity page = Robolectric.buildActivity(InfoItemActivity.class, intent).setup().get();
        final WebView web = (WebView) page.findViewById(R.id.info_web_view);
        // The URL is known only after the page has loaded the settings, hence the wait.
        waitUntil("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(intent.getStringExtra("info_webview_title"), page.getSupportActionBar().getTitle());
        // Back closes the page; the WebView's last URL can still be read afterwards.
        page.onBackPressed();
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Waits for a snackbar shown on the activity's screen. */
    private static Snackbar waitForSnackbar(Activity activity) throws Exception {
        // The snackbar must be showing and belong to this activity's window, so one left over from
        // another screen does not count.
        waitUntil("the snackbar", () -> SnackbarManager.getCurrentSnackbar() != null
                && SnackbarManager.getCurrentSnackbar().isShowing()
                && SnackbarManager.getCurrentSnackbar().getRootView() == activity.getWindow().getDecorView());
        return SnackbarManager.getCurrentSnackbar();
    }

    @Test
    public void startScreenShortcutsBikeChoiceAndAdvertisement() throws Exception {
        MainActivity activity = startMain(null).get();
        // The first start fetches the first screen's image and keeps it with its link for later.
        assertEquals(1, prefs().getInt("get_image_index", 0));
        assertEquals("https://example.org/sponsor", prefs().getString("new_adv_link", null));
        // The kept path must name a file that decodes as an image.
        assertNotNull(BitmapFactory.decodeFile(prefs().getString("new_adv_image_path", null)));
        assertEquals(View.GONE, activity.findViewById(R.id.progression_layout).getVisibility());

        activity.findViewById(R.id.bike_selection_button).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView bikes = dialog.getListView();
        // Lets the dialog's list fill before its items are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Anna", "Bernd", "Clara"), Arrays.asList(bikes.getAdapter().getItem(0),
                bikes.getAdapter().getItem(1), bikes.getAdapter().getItem(2)));
        // Position 1 is the second bike; the calendar fragment receives it as an argument and
        // selects it in its spinner once the spinner has its bikes.
        shadowOf(bikes).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment calendar = content(activity);
        assertTrue(calendar instanceof CalendarFragment);
        assertEquals("Bernd", ((Bike) calendar.getArguments().getSerializable("open_calendar_for_bike")).getBikeName());
        final Spinner calendarBikes = (Spinner) activity.findViewById(R.id.spinner_bikes);
        waitUntil("the calendar's bikes", () -> calendarBikes.getAdapter() != null);
        assertEquals("Bernd", calendarBikes.getSelectedItem());

        // Back returns to the start screen, whose calendar button opens the calendar with no
        // arguments, so no bike is preselected.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.calendar_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof CalendarFragment);
        assertNull(content(activity).getArguments());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.place_button).performClick();
        assertEquals(StationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The next start shows the kept image, and a click opens its link.
        newProcess();
        activity = startMain(null).get();
        ImageView adv = (ImageView) activity.findViewById(R.id.adv_image);
        assertNotNull(adv.getDrawable());
        adv.performClick();
        assertEquals("https://example.org/sponsor", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void advertisementTakesTheScreensInTurnAndReloadButtonReloads() throws Exception {
        // A second screen joins adv1, so the index wraps at two.
        adminSends("POST", "AdvertisementScreen", "{\"imageURL\":\"https://quavera.org/yambas/rest/apps/ULF0/files/adv-1\","
                + "\"link\":\"example.org/second\"}");
        // A stored index past the last screen starts again at the first.
        prefs().edit().putInt("get_image_index", 5).apply();
        MainActivity activity = startMain(null).get();
        // 5 is past the last of the two screens, so this start took the first screen and stored 1.
        assertEquals(1, prefs().getInt("get_image_index", 0));
        assertEquals("https://example.org/sponsor", prefs().getString("new_adv_link", null));

        adminSends("PUT", "Bike/bike2", "{\"bikeName\":\"Berta\"}");
        activity.findViewById(R.id.reload_button).performClick();
        // The button reloads at once and shows the wheel until the data and the image are in
        // again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progression_layout).getVisibility());
        waitForData();
        assertTrue(bikeNames().contains("Berta"));
        assertEquals(View.GONE, activity.findViewById(R.id.progression_layout).getVisibility());
        // The reload took the second screen: the stored index rose to 2 and its link was kept.
        assertEquals(2, prefs().getInt("get_image_index", 0));
        assertEquals("example.org/second", prefs().getString("new_adv_link", null));

        // A link without a scheme opens as http.
        newProcess();
        // This start shows the screen the reload kept, whose link has no scheme, and fetches the
        // next one at the same time.
        activity = startMain(null).get();
        activity.findViewById(R.id.adv_image).performClick();
        assertEquals("http://example.org/second", shadowOf(activity).getNextStartedActivity().getDataString());
        // 2 stored with two screens wraps to the first screen, so this start stores 1 again.
        assertEquals(1, prefs().getInt("get_image_index", 0));
    }

    @Test
    public void advertisementAnsweredAfterTheScreenLeftTakesNoImage() throws Exception {
        ActivityController<MainActivity> controller = startMain(null);
        // startMain has already let the first image load, so from here only the reload's requests
        // are under way.
        controller.get().findViewById(R.id.reload_button).performClick();
        // The reload loads the data again; after the settings, wait for the local groups' answer.
        long end = System.currentTimeMillis() + 15000;
        // Runs the looper without sleeping until the settings are in; after 15 seconds both loops
        // give up and the later steps decide.
        while (!ApplicationState.areSettingsLoaded() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Sleeps while the looper has nothing to run, and leaves as soon as the next answer, the
        // local groups', is posted.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // That answer asks for the screens' count, which the stand-in holds while the screen is
        // left and its network fragment goes with it.
        synchronized (backend) {
            // While the lock is held, the first idle handles the local groups' answer, pause takes
            // away the screen and its network fragment, and the second idle finishes the pause;
            // leaving the block releases the lock.
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitForAnswers();
        // With the fragment gone, nothing takes the answer, so no image is loaded.
        assertFalse(ApplicationState.isNewAdvImageLoaded());
    }

    @Test
    public void startScreenWithoutAdvertisementsHidesTheWheel() throws Exception {
        adminSends("DELETE", "AdvertisementScreen/adv1", "");
        // Not startMain, because its wait needs a loaded image, which never comes when there are
        // no screens.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the data", () -> ApplicationState.areLocalGroupsLoaded());
        // waitForAnswers ensures the empty answer has been handled before the wheel is checked.
        waitForAnswers();
        assertEquals(View.GONE, activity.findViewById(R.id.progression_layout).getVisibility());
    }

    @Test
    public void infoRowsOpenTheirPagesAndRegistrationOpensTheTerms() throws Exception {
        MainActivity activity = startMain(null).get();
        // Position 3 opens the info list for a guest.
        drawer(activity, 3);
        assertTrue(content(activity) instanceof InfoSiteFragment);
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.infoList);
        // One entry per row, in the list's order: a key into the settings' page links, or null for
        // rows told apart by their title. A list of more than eight rows would run past the array.
        String[] keys = {"projectInfo", "howTo", "faq", null, "donation", null, "agb", null};
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            String title = ((TextView) rows.getChildAt(i).findViewById(R.id.info_listitem_text)).getText().toString();
            if (keys[i] != null) {
                assertEquals(ApplicationState.getSettings().getLinkForInfoPage().get(keys[i]), pageOf(intent));
            } else if (title.equals(activity.getString(R.string.info_supporter))) {
                assertEquals(PartnerListActivity.class.getName(), intent.getComponent().getClassName());
            } else if (title.equals(activity.getString(R.string.info_about_this_app))) {
                assertEquals(AboutAppActivity.class.getName(), intent.getComponent().getClassName());
            } else {
                // The remaining null row is the contact row, which opens the info page with the
                // contact title.
                assertEquals(activity.getString(R.string.info_contact_adfc), intent.getStringExtra("info_webview_title"));
            }
        }

        newProcess();
        activity = startMain(null).get();
        // After a restart, drawer position 5 leads to a screen with the terms text, whose click
        // opens the terms page.
        drawer(activity, 5);
        activity.findViewById(R.id.AGB_text).performClick();
        assertEquals("https://example.org/terms", pageOf(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void infoPageLoadsTheSettingsAndRetriesAfterANetworkError() throws Exception {
        // The port is kept so the restarted backend is found where the endpoint property already
        // points.
        int port = backend.getPort();
        backend.stop();
        // Only the title is given; the page takes its URL from the settings it loads, which fails
        // while the backend is down.
        Intent intent = new Intent().putExtra("info_webview_title",
                org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.info_agb));
        InfoItemActivity page = Robolectric.buildActivity(InfoItemActivity.class, intent).setup().get();
        Snackbar bar = waitForSnackbar(page);
        assertEquals(page.getString(R.string.network_error), bar.getText().toString());

        backend = Backend.start(port);
        // The snackbar's action retries the load, which now reaches the restarted backend.
        bar.findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        final WebView web = (WebView) page.findViewById(R.id.info_web_view);
        waitUntil("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("https://example.org/terms", shadowOf(web).getLastLoadedUrl());
    }

    /** The device's media store: it names the file of a content Uri and gives one for a file. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Set by the test before the gallery pick; it is static, so it is shared by all instances
         * and stays set for later tests.
         */
        static File s_file;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The projection's columns become the cursor's columns, so with one value per row the
            // projection must name exactly one column or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {s_file.getPath()});
            return cursor;
        }

        @Override public Bundle call(String method, String arg, Bundle extras) {
            // Every call gets the same content Uri under EXTRA_STREAM, whatever the method and
            // arguments.
            Bundle result = new Bundle();
            result.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return result;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static InfoItemActivity openFeedback() {
        // The contact title opens the info page as the feedback form.
        Intent intent = new Intent().putExtra("info_webview_title",
                org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.info_contact_adfc));
        return Robolectric.buildActivity(InfoItemActivity.class, intent).setup().get();
    }

    private static Spinner waitForSubjects(Activity activity) throws Exception {
        // The adapter is set once the subjects have loaded.
        final Spinner subjects = (Spinner) activity.findViewById(R.id.spinner);
        waitUntil("the subjects", () -> subjects.getAdapter() != null);
        return subjects;
    }

    /** The mail the chooser last offered. */
    private static Intent mail(Activity activity) {
        // The mail goes through a chooser, and the mail itself is the intent the chooser wraps;
        // reading it also takes it off the queue.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void feedbackGoesByMailWithAPhotoFromCameraOrGallery() throws Exception {
        // Registers the provider before the activity starts; one camera info entry makes the
        // device report a camera.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        InfoItemActivity activity = openFeedback();
        Spinner subjects = waitForSubjects(activity);
        assertEquals(2, subjects.getAdapter().getCount());
        assertEquals("Damage to a bike", subjects.getAdapter().getItem(0));
        FloatingActionMenu menu = (FloatingActionMenu) activity.findViewById(R.id.fab_reserved_space);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Opens the menu without animation; the idle lets its buttons show.
        menu.open(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1, the second subject, whose text becomes the mail's subject.
        subjects.setSelection(1);
        activity.findViewById(R.id.menu_simply_send).performClick();
        Intent mail = mail(activity);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@example.org", mail.getData().getSchemeSpecificPart());
        assertEquals("App feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_camera).getVisibility());
        activity.findViewById(R.id.menu_camera).performClick();
        // With a camera but no app to take the photo, a toast says so and nothing is started.
        assertEquals(activity.getString(R.string.no_camera_app), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Camera";
        // Registers an app that handles image capture, so the camera button now starts it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The pictures folder is created because the photo's path is expected inside it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        activity.findViewById(R.id.menu_camera).performClick();
        IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera's result carries no data, yet the next mail must attach a file from the
        // pictures folder.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        Uri photo = mail(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(photo.getPath().startsWith(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()));

        // The file the provider names for the picked Uri.
        MediaStoreProvider.s_file = new File("/sdcard/DCIM/picked.png");
        activity.findViewById(R.id.menu_gallery).performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery is offered through a chooser that wraps a GET_CONTENT request.
        assertEquals(Intent.ACTION_GET_CONTENT,
                ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The picked content Uri resolves through the provider's query to s_file's path, which the
        // mail attaches as a file Uri.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("file:///sdcard/DCIM/picked.png", mail(activity).getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void feedbackShowsItsFormAfterARetry() throws Exception {
        int port = backend.getPort();
        backend.stop();
        // Opening the form while the backend is down makes its load fail with the network error.
        InfoItemActivity activity = openFeedback();
        Snackbar bar = waitForSnackbar(activity);
        assertEquals(activity.getString(R.string.network_error), bar.getText().toString());
        backend = Backend.start(port);
        bar.findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        Spinner subjects = waitForSubjects(activity);
        assertTrue(subjects.isShown());
        // A device without a camera offers no camera button.
        ((FloatingActionMenu) activity.findViewById(R.id.fab_reserved_space)).open(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike the test above, this one adds no camera info, so the camera button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.menu_camera).getVisibility());
    }

    @Test
    public void feedbackWithoutSubjectsOffersNoSendButton() throws Exception {
        // Removing both subjects leaves an empty list, and then the send menu is hidden.
        adminSends("DELETE", "FeedbackSettings/feedback1", "");
        adminSends("DELETE", "FeedbackSettings/feedback2", "");
        InfoItemActivity activity = openFeedback();
        assertEquals(0, waitForSubjects(activity).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.fab_reserved_space).getVisibility());
    }

    @Test
    public void aboutShowsTheDeveloperAndTheLicensesWithTheVersion() throws Exception {
        AboutAppActivity activity = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        // Lets the pager build its pages.
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.sticky);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.bredex_tab), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.license_tab), tabs.getTabAt(1).getText());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        // The developer text is the first child of the pager's first page.
        TextView developer = (TextView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.about_bredex_text), developer.getText().toString());
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName,
                ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
        LinearLayout licenses = (LinearLayout) activity.findViewById(R.id.license_list);
        // Thirteen libraries are listed, and the fourth row is the snackbar library.
        assertEquals(13, licenses.getChildCount());
        View snackbar = licenses.getChildAt(3);
        assertEquals("nispok/snackbar", ((TextView) snackbar.findViewById(R.id.library_link)).getText().toString());
        snackbar.findViewById(R.id.library_link).performClick();
        // The library link opens its project page, and the license link opens a file named
        // LICENSE.
        assertEquals("https://github.com/nispok/snackbar", shadowOf(activity).getNextStartedActivity().getDataString());
        snackbar.findViewById(R.id.license_link).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/LICENSE"));
    }

    @Test
    public void drawerReloadLoadsTheDataAgain() throws Exception {
        MainActivity activity = startMain(null).get();
        adminSends("PUT", "Bike/bike2", "{\"bikeName\":\"Berta\"}");
        // null taps the reload row.
        drawer(activity, null);
        waitForData();
        assertTrue(bikeNames().contains("Berta"));
        assertEquals(View.GONE, activity.findViewById(R.id.progression_layout).getVisibility());
        // After the reload the start screen is shown again, as a SearchFragment.
        assertTrue(content(activity).getClass().getSimpleName().equals("SearchFragment"));

        // From an info page the reload goes back to the start screen, which reloads.
        drawer(activity, 3);
        ((LinearLayout) activity.findViewById(R.id.infoList)).getChildAt(0).performClick();
        // Built from the started intent so the reload can be tapped from the info page.
        InfoItemActivity page = Robolectric.buildActivity(InfoItemActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        adminSends("PUT", "Bike/bike3", "{\"bikeName\":\"Carla\"}");
        // From the page, the reload starts MainActivity and sets the flag that asks for a reload,
        // which that start then carries out.
        drawer(page, null);
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(ApplicationState.reloadInfoRequired());
        // startMain waits for the reloaded data, in which bike3 has its new name.
        activity = startMain(back).get();
        assertTrue(bikeNames().contains("Carla"));
        assertEquals(View.GONE, activity.findViewById(R.id.progression_layout).getVisibility());
    }

    @Test
    public void reloadsAfterMoreThanThirtyMinutesInTheBackground() throws Exception {
        ActivityController<MainActivity> controller = startMain(null);
        adminSends("PUT", "Bike/bike2", "{\"bikeName\":\"Berta\"}");
        // pause and stop put the app in the background; idleFor advances Robolectric's main-looper
        // clock, not wall time.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After 29 minutes nothing has been reloaded: the bikes keep the old name although the
        // backend has changed.
        assertTrue(ApplicationState.areBikesLoaded());
        assertTrue(bikeNames().contains("Bernd"));

        controller.pause().stop();
        // 31 minutes is past the limit, so resuming reloads the data and the new name appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        controller.restart().resume();
        waitForData();
        assertTrue(bikeNames().contains("Berta"));
        assertEquals(View.GONE, controller.get().findViewById(R.id.progression_layout).getVisibility());
    }
}
