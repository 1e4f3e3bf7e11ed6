package com.oblalin.ulf.corefragments;

import android.content.Intent;

import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.callbacks.AOMEmptyCallback;
import com.quavera.frontend.ulf0main.AppUser;
import com.quavera.frontend.ulf0main.UserRoles;
import com.oblalin.ulf.ApplicationState;

/**
 * Network fragments that attach a role to the logged-in user. On success the target receives the
 * code given by the caller.
 */
public abstract class UserRoleNetworkFragment extends NetworkHeadlessFragment {

    /**
     * This method get the role from the user and adds it to the logged user
     * @param user Logged in user
     */
    protected void loadUserRole(final AppUser user, final int code) {
        // The session token is saved before the async load and set back on the user before the
        // user is stored.
        final String sessionToken=user.getSessionToken();

        user.loadRoleIdAsync(new AOMCallback<UserRoles>() {

            @Override
            public void isDone(UserRoles resultObject, QuaveraRequestException exception) {
                if (exception == null && resultObject == null) {
                    // A user without a role yet (newly registered) becomes a normal user
                    setAsNormalUser(user, code);
                } else if (exception == null) {
                    Intent intent = new Intent();
                    try {
                        // A null ID leaves the user unstored and fails as a missing role does.
                        if (user.getRoleId().getID() != null){
                            user.setSessionToken(sessionToken);
                            ApplicationState.setAppUser(user);
                            returnResponse(intent,code);
                        } else {
                            ApplicationState.setAppUser(null);
                            returnResponse(intent, CONFIG_WITH_TOKEN_FAILED);
                        }
                    }catch (NullPointerException e){
                        ApplicationState.setAppUser(null);
                        returnResponse(intent, CONFIG_WITH_TOKEN_FAILED);
                    }
                } else {
                    ApplicationState.setAppUser(null);
                    treatException(exception.getStatus());
                }
            }
        });
    }

    /**
     * Set the user as a normal user on the server
     * @param user Logged in user
     */
    protected void setAsNormalUser(final AppUser user, final int code) {
        // Role URL built from the normal-user role string.
        String urlUser = "https://quavera.org/yambas/rest/apps/ULF0/models/ULF0Main/UserRoles/"
                + ApplicationState.getNormalUserString();
        final UserRoles ur=new UserRoles();
        final String sessionToken = user.getSessionToken();
        //After getting the role we associate the user with the role of normal user on the server
        ur.loadAsync(urlUser, new AOMEmptyCallback() {
            @Override
            public void isDone(QuaveraRequestException exception) {
                if (exception==null){
                    user.setSessionToken(sessionToken);
                    // We set the user in application state
                    ApplicationState.setAppUser(user);
                    // The user is already stored at this point and remains stored if posting the
                    // role fails.
                    user.postRoleIdAsync(ur,new AOMCallback<String>() {

                        @Override
                        public void isDone(String resultObject, QuaveraRequestException exception) {
                            if (exception==null){
                                returnResponse(null,code);
                            }
                            else{
                                //Error on posting the new userRole
                                treatException(exception.getStatus());
                            }
                        }
                    });
                }else{
                    //Error on getting the UserRole object
                    treatException(exception.getStatus());
                }
            }
        });
    }

}
