/*
 * Tests the SDK's model classes against a local backend started for each test on a free port,
 * using only the asynchronous calls whose callbacks run on the main looper. Datastore is set up
 * through static configure calls, as guest before each test and then with credentials or a session
 * token. A Result or Done callback keeps what it was given, and await idles the Robolectric main
 * looper until the callback has run. The scenarios follow the app's own requests: resolving
 * references, filtering and paging queries, create, change and delete, login and tokens,
 * registration with a PIN, a new password and image bytes.
 */
package com.quavera.frontend;

import android.os.Looper;

import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.callbacks.AOMEmptyCallback;
import com.quavera.frontend.helper.TokenContainer;
import com.quavera.frontend.ulf0main.AdvertisementScreen;
import com.quavera.frontend.ulf0main.AppUser;
import com.quavera.frontend.ulf0main.Bike;
import com.quavera.frontend.ulf0main.BikeAllocation;
import com.quavera.frontend.ulf0main.Partner;
import com.quavera.frontend.ulf0main.Reservation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK core through the generated models, called as the app calls them (asynchronous forms,
 * callbacks on the main looper), against the backend stand-in on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    /**
     * The base that the SDK's hrefs start with, e.g. BASE +
     * "/models/ULF0Main/AppUser/user-normal".
     */
    private static final String BASE = "https://quavera.org/yambas/rest/apps/ULF0";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;

    /**
     * Started afresh in startBackend and stopped in stopBackend; tests also read the PINs and new
     * passwords it recorded.
     */
    private Backend backend;

    /** Keeps what a callback was given. */
    static class Result<T> extends AOMCallback<T> {
        /**
         * Set last, after value and ex; callbacks run while await idles the main looper on the
         * test's thread, so await sees both once done is true.
         */
        boolean done;
        T value;
        QuaveraRequestException ex;

        @Override
        public void isDone(T resultObject, QuaveraRequestException exception) {
            value = resultObject;
            ex = exception;
            done = true;
        }
    }

    /** Keeps what an empty callback was given, in r. */
    static class Done extends AOMEmptyCallback {
        /**
         * Routes the empty callback into a Result<Void>, so await, ok and failed serve both
         * callback kinds.
         */
        final Result<Void> r = new Result<>();

        @Override
        public void isDone(QuaveraRequestException exception) {
            r.isDone(null, exception);
        }
    }

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system choose a free port, and the URL read next carries the port
        // chosen.
        backend = Backend.start(0);
        System.setProperty("quavera.endpoint", backend.getUrl());
        // Every test starts as a guest; tests that need a user configure credentials or a token
        // later.
        Datastore.configureAsGuest(BASE, "KEY", "LIVE");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the callback ran (failing after 15 seconds); its error or null. */
    private static QuaveraRequestException await(Result<?> r) throws Exception {
        // Each pass idles the main looper so a delivered callback can run, then sleeps 10 ms to
        // give the backend thread time to answer.
        long end = System.currentTimeMillis() + 15000;
        while (!r.done) {
            assertTrue("callback timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return r.ex;
    }

    private static <T> T ok(Result<T> r) throws Exception {
        // A failed request becomes an AssertionError that names the status and keeps the exception
        // as its cause.
        if (await(r) != null) {
            throw new AssertionError("request failed: " + r.ex.getStatus(), r.ex);
        }
        return r.value;
    }

    private static void ok(Done d) throws Exception {
        ok(d.r);
    }

    private static Status failed(Result<?> r) throws Exception {
        // Fails the test when the request succeeded; otherwise returns the error's status for
        // comparison.
        assertNotNull("expected an error", await(r));
        return r.ex.getStatus();
    }

    private static AppUser logIn(String userName, String password) throws Exception {
        AppUser user = new AppUser();
        user.setUserName(userName);
        user.setPassword(password);
        // The credentials are configured before loadMe, so the request is sent as this user and
        // fills this object from the server.
        Datastore.configureWithCredentials(user);
        Done me = new Done();
        user.loadMeAsync(me);
        ok(me);
        return user;
    }

    private static List<Reservation> reservations(String query) throws Exception {
        Result<List<Reservation>> r = new Result<>();
        // The referenced-hrefs form is used so that getRefModelHrefsForName works on the loaded
        // reservations.
        Reservation.getReservationsWithReferencedHrefsAsync(query, r);
        return ok(r);
    }

    private static <T extends AbstractClientDataModel> Map<String, T> byHref(List<T> list) {
        Map<String, T> map = new HashMap<>();
        for (T model : list) {
            // A later model with the same href replaces an earlier one, so the map size counts
            // distinct hrefs.
            map.put(model.getHref(), model);
        }
        return map;
    }

    private static List<String> titles(List<Reservation> list) {
        List<String> titles = new ArrayList<>();
        for (Reservation r : list) {
            titles.add(r.getTitle());
        }
        return titles;
    }

    /** Saves a reservation and posts its bike and user, in the app's order. */
    private static Reservation reserve(String title, Bike bike, AppUser user, long start, long end) throws Exception {
        Reservation r = new Reservation();
        r.setTitle(title);
        r.setStartDate(new Date(start));
        r.setEndDate(new Date(end));
        Done saved = new Done();
        // Saved first, and only then are the bike and the user posted as its references.
        r.saveAsync(saved);
        ok(saved);
        Result<String> postedBike = new Result<>();
        r.postBikeIdAsync(bike, postedBike);
        // Each post answers with the href of the referenced object, which must match the one
        // posted.
        assertEquals(bike.getHref(), ok(postedBike));
        Result<String> postedUser = new Result<>();
        r.postUserIdAsync(user, postedUser);
        assertEquals(user.getHref(), ok(postedUser));
        return r;
    }

    @Test
    public void listLoadWithReferencedHrefsResolvesToLoadedObjects() throws Exception {
        Result<List<Bike>> bikes = new Result<>();
        // All three requests are sent before any is awaited, so their answers may come in any
        // order.
        Bike.getBikesWithReferencedHrefsAsync("", bikes);
        Result<List<Partner>> partners = new Result<>();
        Partner.getPartnersWithReferencedHrefsAsync("", partners);
        Result<List<BikeAllocation>> allocs = new Result<>();
        BikeAllocation.getBikeAllocationsWithReferencedHrefsAsync("", allocs);
        Map<String, Bike> bikeByHref = byHref(ok(bikes));
        Map<String, Partner> partnerByHref = byHref(ok(partners));
        assertEquals(3, bikeByHref.size());
        assertEquals(3, ok(allocs).size());
        for (BikeAllocation alloc : allocs.value) {
            // Each allocation's first bike and partner href must belong to an object from the
            // lists loaded above.
            assertNotNull(bikeByHref.get(alloc.getRefModelHrefsForName("bikeId").get(0)));
            assertNotNull(partnerByHref.get(alloc.getRefModelHrefsForName("partnerId").get(0)));
        }
        BikeAllocation first = allocs.value.get(0);
        assertEquals("Anna", bikeByHref.get(first.getRefModelHrefsForName("bikeId").get(0)).getBikeName());
        assertEquals("alloc1", first.getID());

        // models travel in Intents: data, href and referenced hrefs survive serialization
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Written and read back through Java serialization, as an Intent extra would be.
        new ObjectOutputStream(bytes).writeObject(first);
        BikeAllocation copy = (BikeAllocation) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(first.getHref(), copy.getHref());
        assertEquals(first.getStartDate(), copy.getStartDate());
        assertEquals(first.getRefModelHrefsForName("partnerId"), copy.getRefModelHrefsForName("partnerId"));
    }

    @Test
    public void queriesFilterAsTheAppSendsThem() throws Exception {
        // a user whose name contains another's e-mail
        AppUser other = new AppUser();
        other.setUserName("other.user@example.org");
        other.setPassword("other-pass");
        Done registered = new Done();
        other.saveAsync(registered);
        ok(registered);
        // The second user was saved while still a guest; only this login switches the Datastore to
        // credentials.
        AppUser user = logIn("user@example.org", "user-pass");
        Result<List<Bike>> bikes = new Result<>();
        Bike.getBikesAsync("", bikes);
        Bike bike1 = ok(bikes).get(0);
        Bike bike2 = bikes.value.get(1);
        long now = System.currentTimeMillis();
        // Relative to now: current runs from -2 to +1 days on bike1 for user, other from -1 to +2
        // days on bike1 for other, past from -10 to -5 days on bike2 for user.
        reserve("current", bike1, user, now - 2 * DAY, now + DAY);
        reserve("other", bike1, other, now - DAY, now + 2 * DAY);
        reserve("past", bike2, user, now - 10 * DAY, now - 5 * DAY);

        // ProfileNetworkFragment: the user's reservations not yet over; `like` without wildcards is exact
        assertEquals(Arrays.asList("current"),
                titles(reservations("userId.userName like \"user@example.org\" and endDate >= date(" + now + ")")));
        // Without the end filter the past reservation comes back too, while other's stays out
        // because its user name only contains this e-mail.
        assertEquals(Arrays.asList("current", "past"), titles(reservations("userId.userName like \"user@example.org\"")));
        // CalendarNetworkFragment: the reservations of one bike
        assertEquals(Arrays.asList("current", "other"),
                titles(reservations("bikeId.id == id(\"" + bike1.getID() + "\")")));
        // ReservationNetworkFragment: the overlap check with <= and >= on dates
        String range = "bikeId.id == id(\"" + bike1.getID() + "\") and startDate <= date(%d) and endDate >= date(%d)";
        // At now, both reservations on bike1 cover the instant.
        assertEquals(Arrays.asList("current", "other"), titles(reservations(String.format(range, now, now))));
        // At +2 days current has ended after +1 day, but other ends exactly then and is kept
        // because >= includes the bound.
        assertEquals(Arrays.asList("other"), titles(reservations(String.format(range, now + 2 * DAY, now + 2 * DAY))));
        // At +3 days no reservation on bike1 is still running.
        assertEquals(0, reservations(String.format(range, now + 3 * DAY, now + 3 * DAY)).size());

        // SearchNetworkFragment: offset/limit in a stable order
        Result<List<Bike>> second = new Result<>();
        Bike.getBikesAsync("offset 1 limit 1", second);
        assertEquals(1, ok(second).size());
        // Offset 1 must return the same bike as index 1 of the unpaged list, which holds only if
        // the order is stable.
        assertEquals(bike2.getHref(), second.value.get(0).getHref());
        Result<List<AdvertisementScreen>> screen = new Result<>();
        AdvertisementScreen.getAdvertisementScreensAsync("offset 0 limit 1", screen);
        assertEquals(1, ok(screen).size());
        Result<List<AdvertisementScreen>> none = new Result<>();
        AdvertisementScreen.getAdvertisementScreensAsync("offset 1 limit 1", none);
        // Only one screen exists, so offset 1 leaves nothing.
        assertEquals(0, ok(none).size());
    }

    @Test
    public void savesNewThenChangedObjectAndDeletesIt() throws Exception {
        // Logged in as admin for the create, change and delete below.
        logIn("admin@example.org", "admin-pass");
        Reservation r = new Reservation();
        r.setTitle("Trip");
        Done created = new Done();
        r.saveAsync(created);
        ok(created);
        assertNotNull(r.getHref());
        // data is the server's afterwards, with its reference hrefs
        assertEquals(r.getHref() + "/bikeId", r.data.optString("bikeIdHref"));
        assertTrue(r.data.has("createdAt"));

        r.setTitle("Longer trip");
        Done changed = new Done();
        r.saveAsync(changed);
        ok(changed);
        Reservation loaded = new Reservation();
        Done load = new Done();
        // Read into a new object, so the title checked is the server's, not the local one.
        loaded.loadAsync(r.getHref(), load);
        ok(load);
        assertEquals("Longer trip", loaded.getTitle());

        Done deleted = new Done();
        r.deleteAsync(false, deleted);
        ok(deleted);
        Done gone = new Done();
        new Reservation().loadAsync(r.getHref(), gone);
        // A deleted href must fail with HREF_NOT_FOUND, and the next line checks that a query no
        // longer finds it either.
        assertEquals(Status.HREF_NOT_FOUND, failed(gone.r));
        assertEquals(0, reservations("title == \"Longer trip\"").size());
    }

    @Test
    public void postedReferencesResolveToTheLoadedObjects() throws Exception {
        AppUser user = logIn("user@example.org", "user-pass");
        Result<List<Bike>> bikes = new Result<>();
        Bike.getBikesAsync("", bikes);
        Bike bike = ok(bikes).get(2);
        long now = System.currentTimeMillis();
        Reservation r = reserve("Move", bike, user, now, now + DAY);

        // get(0) is the new reservation only if the fresh backend holds no other reservation.
        Reservation loaded = reservations("").get(0);
        assertEquals(r.getHref(), loaded.getHref());
        assertEquals(Arrays.asList(bike.getHref()), loaded.getRefModelHrefsForName("bikeId"));
        // the app tells a user's own reservations by comparing with the logged-in user's href
        assertEquals(user.getHref(), loaded.getRefModelHrefsForName("userId").get(0));
        Result<AppUser> byReference = new Result<>();
        // Follows the user reference to load the referenced user object.
        loaded.loadUserIdAsync(byReference);
        assertEquals("user@example.org", ok(byReference).getUserName());
    }

    @Test
    public void logsInWithCredentialsAndSessionToken() throws Exception {
        AppUser user = logIn("user@example.org", "user-pass");
        // Loading the user fills its server fields, here active as 1.
        assertEquals(Long.valueOf(1), user.getActive());
        assertEquals(BASE + "/models/ULF0Main/AppUser/user-normal", user.getHref());
        Result<TokenContainer> tokens = new Result<>();
        user.requestTokenContainerAsync(true, tokens);
        // The token container's session token must equal the one the user object already holds.
        assertEquals(ok(tokens).getSessionToken(), user.getSessionToken());
        assertTrue(tokens.value.getExpirationDate().after(new Date()));

        // From here on requests use the session token instead of the password.
        Datastore.configureWithSessionToken(BASE, "KEY", "LIVE", user.getSessionToken());
        AppUser byToken = new AppUser();
        Done me = new Done();
        byToken.loadMeAsync(me);
        ok(me);
        assertEquals(user.getHref(), byToken.getHref());
        // a refresh token gives a new working session token
        Result<TokenContainer> refreshed = new Result<>();
        byToken.requestTokenContainerAsync(tokens.value.getRefreshToken(), true, refreshed);
        // The refreshed session token replaces the old one, and a load with it must succeed.
        Datastore.configureWithSessionToken(BASE, "KEY", "LIVE", ok(refreshed).getSessionToken());
        Done meAgain = new Done();
        new AppUser().loadMeAsync(meAgain);
        ok(meAgain);

        Datastore.configureWithSessionToken(BASE, "KEY", "LIVE", "no-such-token");
        Done badToken = new Done();
        new AppUser().loadMeAsync(badToken);
        // An unknown token gives TOKEN_AUTH_ERROR, unlike a wrong password, which gives
        // UNAUTHORIZED below.
        assertEquals(Status.TOKEN_AUTH_ERROR, failed(badToken.r));
        AppUser wrong = new AppUser();
        wrong.setUserName("user@example.org");
        wrong.setPassword("wrong-pass");
        Datastore.configureWithCredentials(wrong);
        Done denied = new Done();
        wrong.loadMeAsync(denied);
        assertEquals(Status.UNAUTHORIZED, failed(denied.r));
    }

    @Test
    public void registersAndConfirmsWithThePin() throws Exception {
        // RegistrationNetworkFragment: a new user saved with its own credentials
        AppUser appUser = new AppUser();
        appUser.setUserName("new@example.org");
        appUser.setPassword("new-pass");
        appUser.setFullName("Neo New");
        appUser.setActive(0L);
        appUser.setEmailAddressConfirmed(0L);
        // The new user's own credentials are configured before saving, as the app does when
        // registering.
        Datastore.configureWithCredentials(appUser);
        Done registered = new Done();
        appUser.saveAsync(registered);
        ok(registered);
        AppUser again = new AppUser();
        again.setUserName("new@example.org");
        again.setPassword("other-pass");
        Done taken = new Done();
        again.saveAsync(taken);
        // A second user with the same name but a different password is refused with ID_EXISTS.
        assertEquals(Status.ID_EXISTS, failed(taken.r));

        // LoginNetworkFragment: log in, then send the PIN
        AppUser user = logIn("new@example.org", "new-pass");
        assertEquals(Long.valueOf(0), user.getEmailAddressConfirmed());
        // The PIN the backend recorded for this user's registration.
        String pin = backend.lastPin("new@example.org");
        // Picks a PIN certain to differ from the real one: "1111" if the real PIN is "0000", else
        // "0000".
        user.setConfirmationPin(pin.equals("0000") ? "1111" : "0000");
        Done wrongPin = new Done();
        user.saveAsync(wrongPin);
        // A wrong PIN still saves without error but leaves the address unconfirmed.
        ok(wrongPin);
        assertEquals(Long.valueOf(0), user.getEmailAddressConfirmed());
        user.setConfirmationPin(pin);
        Done rightPin = new Done();
        user.saveAsync(rightPin);
        ok(rightPin);
        assertEquals(Long.valueOf(1), user.getEmailAddressConfirmed());
        // The right PIN confirms the address and also makes the user active.
        assertEquals(Long.valueOf(1), user.getActive());
        // A fresh login sees the full name saved at registration.
        assertEquals("Neo New", logIn("new@example.org", "new-pass").getFullName());
    }

    @Test
    public void requestsNewPasswordOnlyForKnownEmail() throws Exception {
        AppUser unknown = new AppUser();
        unknown.setUserName("nobody@example.org");
        unknown.setPassword("");
        Datastore.configureWithCredentials(unknown);
        Result<String> notFound = new Result<>();
        unknown.requestNewPasswordAsync(notFound);
        // A user name the backend does not know is refused with MODEL_NOT_FOUND.
        assertEquals(Status.MODEL_NOT_FOUND, failed(notFound));

        AppUser known = new AppUser();
        known.setUserName("user@example.org");
        known.setPassword("");
        Datastore.configureWithCredentials(known);
        Result<String> sent = new Result<>();
        known.requestNewPasswordAsync(sent);
        ok(sent);
        // The password the backend recorded for the reset logs the user in, with the same ID as
        // before.
        assertEquals("user-normal", logIn("user@example.org", backend.lastNewPassword("user@example.org")).getID());
    }

    @Test
    public void loadsImageBytes() throws Exception {
        // Only the first four bytes are compared, the start of the PNG signature.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        Result<List<Partner>> partners = new Result<>();
        Partner.getPartnersWithReferencedHrefsAsync("", partners);
        Result<byte[]> logo = new Result<>();
        ok(partners).get(0).loadLogoAsync(logo);
        assertArrayEquals(png, Arrays.copyOf(ok(logo), 4));

        Result<List<AdvertisementScreen>> screens = new Result<>();
        AdvertisementScreen.getAdvertisementScreensAsync("offset 0 limit 1", screens);
        Result<byte[]> image = new Result<>();
        ok(screens).get(0).loadImageAsync(660, 412, "00000000", 0.0, "png", image);
        assertArrayEquals(png, Arrays.copyOf(ok(image), 4));
        // The screen image must be larger than the logo, so the two loads cannot have returned the
        // same bytes.
        assertTrue(image.value.length > logo.value.length);
    }

    @Test
    public void deletingAMissingImageOrLogoTellsTheCallback() throws Exception {
        Done image = new Done();
        // A new object has no attached image, and the delete reports ATTACHED_HREF_MISSING through
        // its callback.
        new AdvertisementScreen().deleteImageAsync(image);
        assertEquals(Status.ATTACHED_HREF_MISSING, failed(image.r));
        Done logo = new Done();
        new Partner().deleteLogoAsync(logo);
        assertEquals(Status.ATTACHED_HREF_MISSING, failed(logo.r));
    }
}
