package com.oblalin.ulf.corefragments;

/**
 * Errors the app detects itself, each with a positive code from 1 to 15. ownErrorHandling in
 * NetworkHeadlessFragment turns them into the negative result code of the same name, so the two
 * numbers differ (FALSE_PIN is 5 here and -12 there).
 */
public enum AppHandledError {

    /**
     * Error when using the login
     */
    NON_CONFIRMED_EMAIL(1, "The user hasn't confirmed the email"),

    /**
     * Error when using the login
     */
    NON_ACTIVE_USER(2, "The user account is not active"),

    /**
     * Error when configuring
     */
    CONFIG_WITH_TOKEN_FAILED(3, "The token configuration failed"),

    /**
     * Error while obtaining the image for the advertive
     */
    GET_IMAGE_ERROR(4, "An error occured while retrieving the adv image"),

    /**
     * Error when using the login
     */
    FALSE_PIN(5, "The pin inserted doesn't correspond to that account"),

    /**
     * The fragment is not added so no error message will be sent to the user
     */
    NON_ADDED_FRAGMENT(6, "The fragment waiting for the response was detached. No error notification will be shown to the user"),

    /**
     * The fragment is not added but this error will be handled in the network fragment
     */
    NON_ADDED_FRAGMENT_HANDLED(7, "The fragment waiting for the response was detached. This will be handled"),

    /**
     * Error when sending the reservation
     */
    RESERVATION_CONFLICT(8, "The selected dates for the reservation are currently not available for the desired bike"),

    /**
     * Error when sending the reservation
     */
    RESERVATION_FAILED(9, "An error occur while creating the reservation"),

    /**
     * Error after sending the reservation
     */
    RESERVATION_SAVED_FRAG_NON_ADDED(10, "The reservation was saved but the fragment was detached"),

    /**
     * Error when deleting reservations
     */
    DELETION_FAILED(11, "The reservation wasn't deleted"),

    /**
     * Error when deleting reservations when the fragment is detached
     */
    DELETION_SAVED_FRAG_NON_ADDED(12, "The reservation was deleted but the fragment was detached"),

    /**
     * Error when getting user information
     */
    NULL_USER(13, "The user doesn't exist (probably deleted)"),

    /**
     * Error when getting an image for a fragment that is detached
     */
    IMAGE_IN_CACHE(14, "The image is in cache. This error occurred because the fragment is detached"),

    /**
     * This will not be handled in the network fragment
     */
    NON_HANDLED_ERROR(15, "This error won't be handled as it is not relevant");

    /**
     * Lookup key for getErrorForCode. It must stay unique, because the lookup returns the first
     * constant in declaration order.
     */
    private final int code;
    private final String reason;

    /**
     * Constructor
     * @param statusCode For the AppHandledError
     * @param reasonPhrase Information about the error
     */
    private AppHandledError(int statusCode, String reasonPhrase) {
        this.code = statusCode;
        this.reason = reasonPhrase;
    }

    /**
     * Get the error code
     * @return Get the error code number
     */
    public int getErrorCode() {
        return code;
    }

    /**
     * Get the description of the error
     * @return Description of the error
     */
    public String getReasonPhrase() {
        return reason;
    }

    /**
     * Get the error enum corresponding of a code
     * @param code The code of the error
     * @return The error corresponding to the code given, or null if there is none
     */
    public static AppHandledError getErrorForCode(int code) {
        // Stays null when no constant has the code (e.g. 0 or 16), so callers must check for null.
        AppHandledError status = null;
        // Linear scan over values(), which builds a new array on each call.
        for(AppHandledError error : values()) {
            if(error.getErrorCode() == code){
                return error;
            }
        }
        return status;
    }
}
