/*
 * Keeps process-wide state in static fields so every activity and fragment can read what earlier
 * screens loaded: the user, bikes and partners keyed by href, local groups, reservations,
 * allocations, settings, advertising image cache paths and the last map camera. Loaders store data
 * through setters that also raise a matching loaded flag. Readers check those flags to decide
 * whether a request is still needed. setReloadInfoRequired(true) clears most of the flags and the
 * saved map camera together, so the next screen fetches again. A list serves as a custom back
 * stack that is pushed and popped at its end.
 */
package com.oblalin.ulf;

import android.app.Application;

import com.quavera.frontend.ulf0main.AppUser;
import com.quavera.frontend.ulf0main.Bike;
import com.quavera.frontend.ulf0main.BikeAllocation;
import com.quavera.frontend.ulf0main.FeedbackSettings;
import com.quavera.frontend.ulf0main.LocalGroup;
import com.quavera.frontend.ulf0main.Partner;
import com.quavera.frontend.ulf0main.Reservation;
import com.quavera.frontend.ulf0main.Setting;
import com.oblalin.ulf.utils.BackStackItem;
import com.oblalin.ulf.utils.comparators.AllocationComparatorByStartDate;
import com.oblalin.ulf.utils.comparators.PartnerAlphabeticalComparator;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * Application state for management between the activities
 */
public class ApplicationState extends Application
{

    /**
     * Role ids that isNormalUser, isStationUser and isAdminUser compare, by string equality,
     * against the logged-in user's role id.
     */
    private static final String NORMAL_USER = "55365ee7e4b04ab7172eab55";
    private static final String STATION_USER = "55365f05e4b04ab7172eab5a";
    private static final String ADMIN_USER = "55365f9ae4b04ab7172eae0d";

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static ApplicationState s_singleton;
    private static AppUser s_user;
    /**
     * Keyed by bike href; a second put with the same href replaces the earlier bike.
     */
    private static Map<String, Bike> s_bikeMap = new HashMap<>();
    private static Map<String, Partner> s_partnerMap = new HashMap<>();
    private static Map<String, LocalGroup> s_localGroupMap = new HashMap<>();
    private static ArrayList<Reservation> s_myReservations = new ArrayList<>();
    /**
     * Ordered by start date through the comparator; a TreeSet keeps only one of two allocations
     * the comparator ranks equal.
     */
    private static TreeSet<BikeAllocation> s_bikeAllocations = new TreeSet<>(new AllocationComparatorByStartDate());
    /**
     * Loaded flags, each raised by its setter. setReloadInfoRequired(true) clears bikes, partners,
     * settings, local groups, main load and new image, but not s_configured, feedback settings,
     * reservations or allocations.
     */
    private static boolean s_bikesLoaded = false;
    private static boolean s_mainLoad = false;
    private static boolean s_partnerLoaded = false;
    private static boolean s_localGroupsLoaded = false;
    private static boolean s_configured = false;
    private static boolean s_configRequested = false;
    private static boolean s_settingsLoaded = false;
    private static boolean s_feedbackSettingsLoaded = false;
    private static boolean s_myReservationsLoaded = false;
    private static boolean s_allocationsLoaded = false;
    private static boolean s_newAdvImageLoaded = false;
    private static boolean s_loadNewAdvRequestSent = false;
    private static ArrayList<BackStackItem> s_customStack = new ArrayList<>();
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private static long s_startInBackground;
    private static boolean s_reloadInfo;
    /**
     * A null position means no map camera is saved; invalidMapCoordinates resets it to null and
     * the zoom to 0.
     */
    private static LatLng s_lastLatLng;
    private static float s_lastZoom;

    /**
     * Assigned only together with its loaded flag in setSettingsLoaded.
     */
    private static Setting s_settings;
    private static ArrayList<FeedbackSettings> s_feedbackSettings;

    /**
     * Stored and returned unchanged; no unit or range is enforced here.
     */
    private static long s_maxReservDurationAdmin;
    private static long s_maxReservDurationUser;

    /**
     * The new path is set only through the one-argument setNewAdvImageLoaded; the no-argument
     * overload keeps whatever path was there.
     */
    private static String s_cacheOldAdvFilePath;
    private static String s_cacheNewAdvFilePath;
    private static String s_cacheOldAdvLink;

    private final static LatLng UNNA_COORD = new LatLng(51.535562, 7.687222); // coordinates of downtown in Unna

    /**
     * Gets the application state from any activity.
     */
    public Application getInstance()
    {
        // The return type is Application, so callers must cast to reach instance members.
        return s_singleton;

    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The static accessors work before this runs; only getInstance depends on it.
        s_singleton = this;
        // Fresh maps replace those from the field initializers, so bikes or partners added before
        // onCreate are dropped; local groups, reservations and allocations are not reset.
        s_bikeMap = new HashMap<>();
        s_partnerMap = new HashMap<>();
    }

    /**
     * Returns the coordinates for downtown of Unna as a LatLng object
     */
    public static LatLng getUnnaCoord()
    {
        return UNNA_COORD;
    }

    /**
     * This method sets the state for a given user.
     */
    public static void setAppUser(AppUser user)
    {
        s_user = user;
    }

    /**
     * Returns the appUser object holding the user's information
     */
    public static AppUser getAppUser()
    {
        return s_user;
    }

    /**
     * Adds bike with associated bikeHref
     */
    public static void addBikeAsGlobal(String bikeHref, Bike bike)
    {
        // A null href or bike is accepted by HashMap and stored as given.
        s_bikeMap.put(bikeHref, bike);
    }

    /**
     * Adds partner with associated partnerHref
     */
    public static void addPartnerAsGlobal(String partnerHref, Partner partner)
    {
        s_partnerMap.put(partnerHref, partner);
    }

    /**
     * Returns global bikes as an ArrayList
     */
    public static ArrayList<Bike> getBikes()
    {
        // The list is new, so adding to or removing from it leaves the map alone, but the Bike
        // objects are shared; order follows HashMap iteration and is unspecified.
        ArrayList<Bike> bikes = new ArrayList<>();
        for (Iterator<Map.Entry<String, Bike>> it = s_bikeMap.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry<String, Bike> entry = it.next();
            bikes.add(entry.getValue());
        }
        return bikes;
    }

    /**
     * Puts the backStackItem on the top of this ApplicationState's custom backStack.
     */
    public static void putFragmentIntoStack(BackStackItem item)
    {
        // The end of the list is the top of the stack.
        s_customStack.add(item);
    }

    /**
     * Returns the top element of this ApplicationState's custom backstack, or null if it is empty
     */
    public static BackStackItem getNextItemInStack()
    {
        // Peeks without removing; callers pop with removeItemFromStack.
        if (s_customStack.size() > 0)
        {
            return (s_customStack.get(s_customStack.size() - 1));
        }
        return null;
    }

    /**
     * Removes the last element in this ApplicationState's custom backstack
     */
    public static void removeItemFromStack()
    {
        // On an empty stack this does nothing instead of throwing.
        if (s_customStack.size() > 0)
        {
            s_customStack.remove(s_customStack.size() - 1);
        }
    }

    /**
     * Clears this ApplicationState's custom backStack
     */
    public static void emptyStack()
    {
        s_customStack.clear();
    }

    /**
     * Returns the number of element in this ApplicationState's custom backstack
     */
    public static int getStackCount()
    {
        return s_customStack.size();
    }

    /**
     * Returns the global partners
     */
    public static TreeSet<Partner> getPartners()
    {
        // The result is a new set sorted alphabetically by the comparator; partners it ranks equal
        // collapse into one, so the size can be smaller than the map's.
        TreeSet<Partner> partners = new TreeSet<>(new PartnerAlphabeticalComparator());
        for (Iterator<Map.Entry<String, Partner>> it = s_partnerMap.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry<String, Partner> entry = it.next();
            partners.add(entry.getValue());
        }
        return partners;
    }

    /**
     * Adds local group with associated localGroupHref
     */
    public static void addLocalGroup(String localGroupHref, LocalGroup lg)
    {
        s_localGroupMap.put(localGroupHref, lg);
    }

    /**
     * Saves the ArrayList of reservations
     */
    public static void setMyReservations(ArrayList<Reservation> res)
    {
        // Keeps the caller's list reference and marks it loaded, even when the list is null.
        s_myReservations = res;
        s_myReservationsLoaded = true;
    }

    /**
     * Sets the signal that ArrayList needs to be updated in order to be used
     */
    public static void setReservationsNotUpdated()
    {
        // Only lowers the flag; getMyReservations still returns the previous list until
        // setMyReservations runs.
        s_myReservationsLoaded = false;
    }

    /**
     * Gets the ArrayList of reservations
     */
    public static ArrayList<Reservation> getMyReservations()
    {
        return s_myReservations;
    }

    public static void setLocalGroupsLoaded()
    {
        s_localGroupsLoaded = true;
    }

    public static void setBikesAreLoaded()
    {
        s_bikesLoaded = true;
    }

    public static void setMainLoadRequested(boolean requested)
    {
        s_mainLoad = requested;
    }

    public static void setPartnersAreLoaded()
    {
        s_partnerLoaded = true;
    }

    public static void setConfigRequested(boolean requested)
    {
        s_configRequested = requested;
    }

    public static boolean getConfigRequested()
    {
        return s_configRequested;
    }

    /**
     * The flag is raised even when settings is null.
     */
    public static void setSettingsLoaded(Setting settings)
    {
        s_settingsLoaded = true;
        s_settings = settings;
    }

    public static void setFeedbackSettingsLoaded(ArrayList<FeedbackSettings> settings)
    {
        s_feedbackSettingsLoaded = true;
        s_feedbackSettings = settings;
    }

    public static void setConfigured()
    {
        s_configured = true;
    }

    public static boolean isConfigured()
    {
        return s_configured;
    }

    public static boolean areBikesLoaded()
    {
        return s_bikesLoaded;
    }

    public static boolean arePartnerLoaded()
    {
        return s_partnerLoaded;
    }

    /**
     * Unlike setReservationsNotUpdated, this can raise or lower the flag.
     */
    public static void setMyReservationsLoaded(boolean loaded)
    {
        s_myReservationsLoaded = loaded;
    }

    public static boolean areMyReservationsLoaded()
    {
        return s_myReservationsLoaded;
    }

    public static boolean areAllocationsLoaded()
    {
        return s_allocationsLoaded;
    }

    public static boolean isNewAdvImageLoaded()
    {
        return s_newAdvImageLoaded;
    }

    /**
     * Lowers the flag but keeps the cached new image path.
     */
    public static void setNewAdvImageRequiredAgain()
    {
        s_newAdvImageLoaded = false;
    }

    public static void setNewAdvImageLoaded(String path)
    {
        s_cacheNewAdvFilePath = path;
        s_newAdvImageLoaded = true;
    }

    public static void setNewAdvImageLoaded()
    {
        s_newAdvImageLoaded = true;
    }

    public static void setOldAdvImagePath(String newImgPath)
    {
        s_cacheOldAdvFilePath = newImgPath;
    }

    public static void setOldAdvLink(String link)
    {
        s_cacheOldAdvLink = link;
    }

    public static String getOldAdvImagePath()
    {
        return s_cacheOldAdvFilePath;
    }

    public static String getOldAdvLink()
    {
        return s_cacheOldAdvLink;
    }

    /**
     * Replaces the whole set, dropping the initial empty one and its comparator unless the
     * caller's set uses the same one.
     */
    public static void setAllocationsLoaded(TreeSet<BikeAllocation> alloc)
    {
        s_bikeAllocations = alloc;
        s_allocationsLoaded = true;
    }

    public static TreeSet<BikeAllocation> getAllocations()
    {
        return s_bikeAllocations;
    }

    public static void setMaxReservDurationAdmin(long max)
    {
        s_maxReservDurationAdmin = max;
    }

    public static void setMaxReservDurationUser(long max)
    {
        s_maxReservDurationUser = max;
    }

    public static long getMaxReservDurationAdmin()
    {
        return s_maxReservDurationAdmin;
    }

    public static long getMaxReservDurationUser()
    {
        return s_maxReservDurationUser;
    }

    public static boolean getMainLoad()
    {
        return s_mainLoad;
    }

    public static Setting getSettings()
    {
        return s_settings;
    }

    public static ArrayList<FeedbackSettings> getFeedbackSettings()
    {
        return s_feedbackSettings;
    }

    public static boolean areSettingsLoaded()
    {
        return s_settingsLoaded;
    }

    public static boolean areFeedbackSettingsLoaded()
    {
        return s_feedbackSettingsLoaded;
    }

    public static boolean areLocalGroupsLoaded()
    {
        return s_localGroupsLoaded;
    }

    /**
     * Checks if the logged in user is a normal user
     */
    public static boolean isNormalUser()
    {
        // False when no user is set; otherwise the role id string decides. Example: a user whose
        // role id equals STATION_USER gets false here and true from isStationUser.
        return s_user == null ? false : s_user.getRoleId().getID().equals(NORMAL_USER);
    }

    /**
     * Checks if the logged in user is an admin user
     */
    public static boolean isAdminUser()
    {
        return s_user == null ? false : s_user.getRoleId().getID().equals(ADMIN_USER);
    }

    /**
     * Checks if the logged in user is an station user
     */
    public static boolean isStationUser()
    {
        return s_user == null ? false : s_user.getRoleId().getID().equals(STATION_USER);
    }

    public static boolean isNewAdvRequestSent()
    {
        return s_loadNewAdvRequestSent;
    }

    public static void setLoadNewAdvRequestSent(boolean sent)
    {
        s_loadNewAdvRequestSent = sent;
    }

    public static String getNormalUserString()
    {
        return NORMAL_USER;
    }

    public static Bike getBikeWithHref(String href)
    {
        return s_bikeMap.get(href);
    }

    public static Partner getPartnerWithHref(String href)
    {
        return s_partnerMap.get(href);
    }

    public static LocalGroup getLocalGroupWithHref(String href)
    {
        return s_localGroupMap.get(href);
    }

    public static int getBikeCount()
    {
        return s_bikeMap.size();
    }

    public static void setStartInBackground(long time)
    {
        s_startInBackground = time;
    }

    public static long getStartInBackground()
    {
        return s_startInBackground;
    }

    public static void setReloadInfoRequired(boolean reload)
    {
        // Passing false only records the value below and leaves every loaded flag as it was.
        if (reload)
        {
            s_bikesLoaded = false;
            s_partnerLoaded = false;
            s_settingsLoaded = false;
            s_localGroupsLoaded = false;
            s_mainLoad = false;
            s_newAdvImageLoaded = false;
            // The saved map camera is discarded too, so the map does not restore an old position
            // after the reload.
            invalidMapCoordinates();
        }
        // Stored in both cases, so reloadInfoRequired reports the last value passed.
        s_reloadInfo = reload;
    }

    public static boolean reloadInfoRequired()
    {
        return s_reloadInfo;
    }

    public static void setLastLatLng(LatLng latLng)
    {
        s_lastLatLng = latLng;
    }

    /**
     * True from a non-null setLastLatLng until invalidMapCoordinates or setLastLatLng(null).
     */
    public static boolean isLastLngSet()
    {
        return (s_lastLatLng != null);
    }

    public static LatLng getLastLatLng()
    {
        return s_lastLatLng;
    }

    public static void setLastZoom(float zoom)
    {
        s_lastZoom = zoom;
    }

    public static float getLastZoom()
    {
        return s_lastZoom;
    }

    public static void invalidMapCoordinates()
    {
        s_lastLatLng = null;
        // A zoom of 0 together with the null position marks that no camera state is saved.
        s_lastZoom = 0;
    }
}
