/*
 * Runs network requests for a target fragment from a retained fragment with no UI, after making
 * sure the guest session is configured and that bikes, partners, settings and local groups are
 * loaded into ApplicationState. performRemainingLoadingAndRequest checks these in that order and
 * starts the first missing one; each async load callback starts the next, and the last either
 * calls the subclass's processRequest or answers directly. Server Status values and
 * AppHandledError values become negative result codes, and answers go to the target fragment's
 * onActivityResult. On pause the load flags are cleared and the fragment removes itself.
 */
package com.oblalin.ulf.corefragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.Status;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.ulf0main.Bike;
import com.quavera.frontend.ulf0main.LocalGroup;
import com.quavera.frontend.ulf0main.Partner;
import com.quavera.frontend.ulf0main.Setting;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.interfaces.FindableByTag;

import java.util.HashMap;
import java.util.List;

/**
 * This fragment handles the network calls, it has no UI.
 */
public abstract class NetworkHeadlessFragment extends Fragment implements FindableByTag {

    // Flag to process the request
    private static boolean s_reqProcessing = false;

    // HashMap to store pending requests
    private HashMap<Integer,Bundle> s_pendingReqCodes;

    /*
     * Type of NetworkFragment to be processed
     */
    public final static int TYPE_CONFIGURE_SESSION    = 54;

    /**
     * Codes 53, 54 and 56 skip the loading checks in performRemainingLoadingAndRequest; 57 goes
     * through them, and when bikes still need loading it makes the chain end with the aggregate
     * success answer rather than with processRequest.
     */
    public final static int TYPE_REFRESH_TOKEN        = 53;

    public final static int TYPE_CONFIGURE_AS_GUEST        = 56;

    public final static int TYPE_LOAD_BIKES_AND_PARTNERS = 57;

    /*
     * Responses that indicate the success of the fragment operation
     */
    public final static int CONFIG_AS_GUEST_SUCCESSFUL        = 1;

    public final static int CONFIG_WITH_TOKEN_SUCCESSFUL                    = 2;

    /*
    * Responses that indicate the success of the fragment operation
    */
    public final static int BIKES_PARTNERS_SETTINGS_AND_LOCAL_GROUPS_SUCCESSFUL        = 1000;

    /**
     * Sent by loadOnlyBikes, while the value above is sent when an app-start chain finishes in
     * loadLocalGroup.
     */
    public final static int BIKES_ONLY_LOADED        = 1001;

    /*
     * Error Responses
     */
    public static final int NETWORK_ERROR             = -1;

    /**
     * Error result codes are negative, so they never clash with the positive success codes.
     * PASSWORD_ERROR, USER_EXISTS_ERROR, NO_OBJECT and NON_AUTHORIZED_TOKEN are picked from the
     * server Status in quaveraErrorHandling, as is NETWORK_ERROR.
     */
    public static final int PASSWORD_ERROR            = -2;

    public static final int USER_EXISTS_ERROR         = -3;

    /**
     * Answer for any Status or AppHandledError value without a case of its own, and for a null
     * AppHandledError.
     */
    public static final int NON_HANDLED_ERROR         = -4;

    public static final int TOKEN_ERROR               = -5;

    /**
     * The codes named like AppHandledError constants are matched to them by name, not by number:
     * NON_CONFIRMED_EMAIL has code 1 in the enum but is answered here with -6.
     */
    public static final int NON_CONFIRMED_EMAIL       = -6;

    public static final int NON_ACTIVE_USER           = -7;

    public static final int CONFIG_WITH_TOKEN_FAILED  = -8;

    public static final int NO_OBJECT                 = -9;

    public static final int NON_ADDED_FRAGMENT        = -10;

    public static final int GET_IMAGE_ERROR           = -11;

    public static final int FALSE_PIN                 = -12;

    public static final int RESERVATION_CONFLICT      = -13;

    public static final int NON_ADDED_FRAGMENT_HANDLED= -14;

    public static final int RESERVATION_FAILED        = -15;

    public static final int RESERVATION_SAVED_FRAG_NON_ADDED  = -16;

    public static final int DELETION_FAILED           = -17;

    public static final int DELETION_SAVED_FRAG_NON_ADDED  = -18;

    public static final int ID_NOT_FOUND_ERROR        = -19;

    public static final int NON_AUTHORIZED_TOKEN      = -20;

    public static final int NULL_USER                 = -21;


    /**
     * Last requested code
     */
    private int m_requestedCode;

    /**
     * Arguments of the latest request; kept next to the latest code so an async loading callback
     * can still run processRequest with them after the chain finishes.
     */
    private Bundle m_arguments;

    /**
     * Methods
     */

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Keeps this instance across activity recreation so pending callbacks still reach it; a
        // retained instance does not get onCreate again.
        setRetainInstance(true);

        m_arguments = getArguments();
        // The code given with setTargetFragment is used first; 0 means none is available, and the
        // code is then read from the arguments bundle under the request_code string resource key.
        int code = getTargetRequestCode();
        if(code == 0) {
            /**
             * This will be the case after a configuration
             */
            code = m_arguments.getInt(getResources().getString(R.string.request_code));
        }
        m_requestedCode = code;
        performRemainingLoadingAndRequest(m_requestedCode,m_arguments);
    }

    @Override
    public void onPause() {
        super.onPause();
        /**
         * This means that the loading is no more requested
         */
        ApplicationState.setMainLoadRequested(false);
        // Both flags must be cleared: performRemainingLoadingAndRequest starts no loading step
        // while getMainLoad is true, and configureAsGuest only configures while getConfigRequested
        // is false.
        ApplicationState.setConfigRequested(false);
        deleteNetworkFragment();
    }

    /**
     * Method that calls the needed method for the request to be processed in the different
     * NetworkFragment classes
     * @param code Code assigned for that third party request
     * @param bundle Arguments for the intent
     */
    protected abstract void processRequest(int code, Bundle bundle);


    /**
     * Stores the code and arguments, then runs the request or starts the first missing step. Chain
     * callbacks read the stored fields later, so a newer call replaces the request that an ongoing
     * chain started with false will run. Example: configured, bikes loaded, partners missing, no
     * main load running: loadPartner(false) fetches partners, then settings, then local groups,
     * and then processRequest runs with the stored code.
     */
    public void performRemainingLoadingAndRequest(int code, Bundle arguments) {
        // The loading chain ends by running the request with this code and these arguments.
        m_requestedCode = code;
        m_arguments = arguments;
        // Configuration codes bypass both the configuration check and the loading, since they are
        // the requests that set the session up.
        if(code == TYPE_CONFIGURE_AS_GUEST || code == TYPE_CONFIGURE_SESSION
                ||code == TYPE_REFRESH_TOKEN) {
            /**
             * These are requests that should be processed no matter what
             * is set in the application state for that moment
             */
            processRequest(code, arguments);
        } else {
            // When the session is not configured, configureAsGuest(false) configures it and then
            // comes back into this method, or starts the app-start chain for configuration codes.
            if(ApplicationState.isConfigured()) {
                if(!ApplicationState.areBikesLoaded()) {
                    /**
                     * Bikes not loaded
                     */
                    if(!ApplicationState.getMainLoad()) {
                        /**
                         * This is the case when the main load is not running and the bikes are not
                         * loaded. This method is not executed at the beginning so the bikes always
                         * needs to be loaded. In case they get lost in the app's main load.
                         */
                        // This should be set first to avoid concurrent loading
                        ApplicationState.setMainLoadRequested(true);
                        // The flag is true here only for code 57, so the chain then ends with the
                        // aggregate success answer instead of processRequest.
                        loadBikes(code == TYPE_LOAD_BIKES_AND_PARTNERS);
                    }
                } else if(!ApplicationState.arePartnerLoaded()){
                    /**
                     * Partners not loaded
                     */
                    if(!ApplicationState.getMainLoad()) {
                        // Unlike the bikes step, this and the following steps do not set the main
                        // load flag, and with false they end in processRequest. While a main load
                        // runs no step is started here, and the stored code is only used if that
                        // chain was started with false.
                        loadPartner(false);
                    }
                } else if(!ApplicationState.areSettingsLoaded()){
                    /**
                     * Settings not loaded
                     */
                    if(!ApplicationState.getMainLoad()) {
                        loadSettingsInfo(false);
                    }
                } else if(!ApplicationState.areLocalGroupsLoaded()) {
                    if(!ApplicationState.getMainLoad()) {
                        loadLocalGroup(false);
                    }
                } else {
                    // Everything is loaded, so the request runs right away.
                    processRequest(code, arguments);
                }
            } else {
                /**
                 * The session is not configured yet, so configure as guest first
                 */
                configureAsGuest(false);
            }
        }
    }

    /**
     * s_reqProcessing is static and therefore shared by every instance; clearing it lets the
     * second branch of configureAsGuest run again.
     */
    protected void setProcessOAuthRequestOver(){
        s_reqProcessing = false;
    }

    /**
     * Function used for error handling of QuaveRa status errors
     * @param errorStatus Error produced in the current request
     */
    public void treatException(final Status errorStatus) {
        Log.d("Status exception", "Status passed");
        quaveraErrorHandling(errorStatus);
    }

    /**
     * Function used for error handling
     * @param err Error to be handled
     */
    public void treatException(final AppHandledError err) {
        Log.d("Non Status exception", "AppHandledError passed");
        ownErrorHandling(err);
    }

    private void quaveraErrorHandling(Status errorStatus) {
        Intent intent = new Intent();
        // The status is read before a null is replaced, so a null status yields NETWORK_ERROR (-1)
        // in the extra rather than the code of Status.NULL.
        int status = (errorStatus != null) ? errorStatus.getStatusCode() : NETWORK_ERROR;
        errorStatus = (errorStatus == null) ? Status.NULL : errorStatus;
        switch(errorStatus) {
            case IO_EXCEPTION:
            case NULL:
                // getResources needs an added fragment, so a detached one answers
                // NON_ADDED_FRAGMENT_HANDLED without the status extra.
                if(isAdded()) {
                    intent.putExtra(getResources().getString(R.string.get_user), status);
                    returnResponse(intent,NETWORK_ERROR);
                } else {
                    returnResponse(intent, NON_ADDED_FRAGMENT_HANDLED);
                }
                break;
            case TOKEN_AUTH_ERROR:
                returnResponse(intent,NON_AUTHORIZED_TOKEN);
                break;
            case UNAUTHORIZED:
                // Example: UNAUTHORIZED on an added fragment puts its status code under the
                // get_user key and answers PASSWORD_ERROR.
                if(isAdded()) {
                    intent.putExtra(getResources().getString(R.string.get_user), status);
                    returnResponse(intent,PASSWORD_ERROR);
                } else {
                    returnResponse(intent, NON_ADDED_FRAGMENT_HANDLED);
                }
                break;
            case ID_EXISTS:
                returnResponse(intent,USER_EXISTS_ERROR);
                break;
            case ATTACHED_HREF_MISSING:
                returnResponse(intent,NO_OBJECT);
                break;
            default:
                returnResponse(intent, NON_HANDLED_ERROR);
                break;
        }
    }

    /**
     * Each handled AppHandledError value is answered with the result code of the same name; a null
     * error is answered with NON_HANDLED_ERROR.
     */
    private void ownErrorHandling(AppHandledError err) {
        Intent intent = new Intent();
        if(err != null) {
            switch (err) {
                case NON_CONFIRMED_EMAIL:
                    returnResponse(intent, NON_CONFIRMED_EMAIL);
                    break;
                case NON_ACTIVE_USER:
                    returnResponse(intent, NON_ACTIVE_USER);
                    break;
                case CONFIG_WITH_TOKEN_FAILED:
                    returnResponse(intent, CONFIG_WITH_TOKEN_FAILED);
                    break;
                case GET_IMAGE_ERROR:
                    returnResponse(intent, GET_IMAGE_ERROR);
                    break;
                case FALSE_PIN:
                    returnResponse(intent, FALSE_PIN);
                    break;
                case RESERVATION_CONFLICT:
                    returnResponse(intent, RESERVATION_CONFLICT);
                    break;
                case RESERVATION_FAILED:
                    returnResponse(intent, RESERVATION_FAILED);
                    break;
                case RESERVATION_SAVED_FRAG_NON_ADDED:
                    returnResponse(intent, RESERVATION_SAVED_FRAG_NON_ADDED);
                    break;
                case DELETION_FAILED:
                    returnResponse(intent, DELETION_FAILED);
                    break;
                case DELETION_SAVED_FRAG_NON_ADDED:
                    returnResponse(intent, DELETION_SAVED_FRAG_NON_ADDED);
                    break;
                case NULL_USER:
                    returnResponse(intent,NULL_USER);
                    break;
                case NON_ADDED_FRAGMENT_HANDLED:
                    returnResponse(intent, NON_ADDED_FRAGMENT_HANDLED);
                    break;
                // No answer is sent, so the target fragment is never called back for this error.
                case NON_ADDED_FRAGMENT:
                    // For the moment nothing is done
                    break;
                // IMAGE_IN_CACHE and NON_HANDLED_ERROR reach this case.
                default:
                    returnResponse(intent,NON_HANDLED_ERROR);
                    break;
            }
        } else {
            returnResponse(intent,NON_HANDLED_ERROR);
        }
    }

    /**
     * Load only the bikes from the application (active and not active)
     */
    private void loadOnlyBikes() {
        // Same fetch as loadBikes, but it stops after the bikes and answers BIKES_ONLY_LOADED;
        // when bikes are already loaded it answers at once without fetching.
        if(!ApplicationState.areBikesLoaded()) {
            Bike.getBikesWithReferencedHrefsAsync("", new AOMCallback<List<Bike>>() {
                @Override
                public void isDone(List<Bike> resultObject,QuaveraRequestException exception) {
                    if (exception == null) {
                        for (Bike elem : resultObject) {
                            ApplicationState.addBikeAsGlobal(elem.getHref(), elem);
                        }
                        ApplicationState.setBikesAreLoaded();
                        returnResponse(null, BIKES_ONLY_LOADED);
                    } else {
                        // Clears the main load flag on failure, so a later request can start
                        // loading again.
                        ApplicationState.setMainLoadRequested(false);
                        treatException(exception.getStatus());
                    }
                }
            });
        } else {
            returnResponse(null, BIKES_ONLY_LOADED);
        }
    }

    /**
     * First step of the chain: stores each bike by href, marks bikes as loaded and goes on to
     * partners with the same isAppStart. If bikes are already loaded, nothing is fetched and no
     * answer is sent.
     */
    public void loadBikes(final boolean isAppStart) {
        if (!ApplicationState.areBikesLoaded()) {
            Bike.getBikesWithReferencedHrefsAsync("", new AOMCallback<List<Bike>>() {
                @Override
                public void isDone(List<Bike> resultObject,QuaveraRequestException exception) {
                    if (exception == null) {
                        for (Bike elem : resultObject) {
                            ApplicationState.addBikeAsGlobal(elem.getHref(), elem);
                        }
                        ApplicationState.setBikesAreLoaded();
                        loadPartner(isAppStart);
                    } else {
                        ApplicationState.setMainLoadRequested(false);
                        treatException(exception.getStatus());
                    }
                }
            });
        }
    }

    public void loadPartner(final boolean isAppStart) {
        // Fetches whether or not partners are already loaded; on success it stores them by href
        // and goes on to settings, and errors go through treatException as a Status.
        Partner.getPartnersWithReferencedHrefsAsync("",new AOMCallback<List<Partner>>() {
            @Override
            public void isDone(List<Partner> resultObject, QuaveraRequestException exception) {
                if (exception == null) {
                    for (Partner elem : resultObject) {
                        ApplicationState.addPartnerAsGlobal(elem.getHref(), elem);
                    }
                    ApplicationState.setPartnersAreLoaded();
                    loadSettingsInfo(isAppStart);
                } else {
                    treatException(exception.getStatus());
                }
            }
        });
    }

    public void loadSettingsInfo(final boolean isAppStart) {
        Setting.getSettingsAsync("",new AOMCallback<List<Setting>>() {
            @Override
            public void isDone(List<Setting> resultObject, QuaveraRequestException exception) {
                if (exception == null) {
                    // Only the first Setting in the list is used; it supplies both maximum
                    // reservation durations before the whole object is stored.
                    Setting setting = resultObject.get(0);
                    ApplicationState.setMaxReservDurationAdmin(setting.getMaxDurationForAdmin());
                    ApplicationState.setMaxReservDurationUser(setting.getMaxDurationForNormalUser());
                    ApplicationState.setSettingsLoaded(setting);
                    loadLocalGroup(isAppStart);
                } else {
                    treatException(exception.getStatus());
                }
            }
        });
    }

    public void loadLocalGroup(final boolean isAppStart) {
        LocalGroup.getLocalGroupsWithReferencedHrefsAsync("",new AOMCallback<List<LocalGroup>>() {
            @Override
            public void isDone(List<LocalGroup> resultObject, QuaveraRequestException exception) {
                if (exception == null) {
                    for (LocalGroup group : resultObject) {
                        ApplicationState.addLocalGroup(group.getHref(), group);
                    }
                    ApplicationState.setLocalGroupsLoaded();
                    // An app-start chain marks the main load as requested and answers with the
                    // aggregate success code; any other chain runs the request stored in
                    // m_requestedCode and m_arguments.
                    if (isAppStart) {
                        ApplicationState.setMainLoadRequested(true);
                        returnResponse(null,BIKES_PARTNERS_SETTINGS_AND_LOCAL_GROUPS_SUCCESSFUL);
                    } else {
                        processRequest(m_requestedCode,m_arguments);
                    }
                } else {
                    treatException(exception.getStatus());
                }
            }
        });
    }


    /**
     * With no configuration requested and none done, the session is configured, and then either
     * the explicit caller gets CONFIG_AS_GUEST_SUCCESSFUL or the stored request goes on. Example:
     * code 57 on an unconfigured session: performRemainingLoadingAndRequest calls this with false,
     * configureSession runs, 57 is not a configuration code, so performRemainingLoadingAndRequest
     * runs again and now reaches loadBikes(true).
     */
    public void configureAsGuest(boolean isExplicitCall) {
        if (!ApplicationState.getConfigRequested() && !ApplicationState.isConfigured()) {
            configureSession();
            if(isExplicitCall) {
                returnResponse(null,CONFIG_AS_GUEST_SUCCESSFUL);
            } else {
                if(m_requestedCode == TYPE_CONFIGURE_AS_GUEST || m_requestedCode == TYPE_REFRESH_TOKEN
                        || m_requestedCode == TYPE_CONFIGURE_SESSION) {
                    // Configuration requests start the main load of the application data
                    loadBikes(true);
                } else {
                    performRemainingLoadingAndRequest(m_requestedCode,m_arguments);
                }
            }
        } else if(!s_reqProcessing) {
            // The flag is set before any work, so further calls in this state do nothing until it
            // is cleared.
            s_reqProcessing = true;
            if(isExplicitCall) {
                configureSession();
                returnResponse(null, CONFIG_AS_GUEST_SUCCESSFUL);
            } else {
                // Without an explicit call, the stored request runs directly, without the loading
                // checks; s_reqProcessing then stays true until setProcessOAuthRequestOver is
                // called.
                processRequest(m_requestedCode,m_arguments);
            }
        }
    }

    /**
     * Configures the Datastore as a guest, then marks the session as configured and clears both
     * the config requested flag and s_reqProcessing.
     */
    private void configureSession() {
        Datastore.configureAsGuest("https://quavera.org/yambas/rest/apps/ULF0", "YOUR_QUAVERA_API_KEY", "LIVE");
        ApplicationState.setConfigRequested(false);
        ApplicationState.setConfigured();
        setProcessOAuthRequestOver();
    }

    /**
     * The target request code becomes the requestCode and code the resultCode of onActivityResult,
     * and the intent may be null. Nothing is delivered when the target fragment is not added.
     */
    public void returnResponse(Intent intent, int code){
        if(getTargetFragment().isAdded()) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), code, intent);
        }
    }

    /**
     * Removes the fragment registered under the headless fragment tag; commitAllowingStateLoss
     * lets the removal go through even after the activity state has been saved.
     */
    public void deleteNetworkFragment() {
        // Remove the actual network headless fragment of the activity
        FragmentManager frgMgr = getActivity().getSupportFragmentManager();
        Fragment myFragment = frgMgr.findFragmentByTag(getHeadlessFragmentTag());
        if(myFragment != null) {
            frgMgr.beginTransaction().remove(myFragment).commitAllowingStateLoss();
        }
    }

}
