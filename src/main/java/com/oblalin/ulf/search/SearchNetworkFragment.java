/*
 * Headless network fragment that fetches the next advertisement image for SearchFragment. For
 * TYPE_GET_NEXT_IMAGE it first loads the bike list into ApplicationState if not yet done. It then
 * counts ad screens, picks one by a rotating index kept in shared preferences, and downloads its
 * image sized from the screen width and a 1.6 aspect ratio. The image is saved to cache, with its
 * path and link written to preferences. Every step is a nested async callback, and each failure
 * goes through ensureActivityResult.
 */
package com.oblalin.ulf.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Status;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.ulf0main.AdvertisementScreen;
import com.quavera.frontend.ulf0main.Bike;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.corefragments.AppHandledError;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.utils.Utils;

import java.io.IOException;
import java.util.List;

public class SearchNetworkFragment extends NetworkHeadlessFragment {

    /**
     * Request code shared with SearchFragment, which checks it in onActivityResult.
     */
    public static final int TYPE_GET_NEXT_IMAGE = 2345;
    /**
     * Response code returned on success, once the image is saved to cache.
     */
    public static final int IMAGE_IN_CACHE = 1200;
    public final static String TAG = "SearchNetworkFragment";
    /**
     * Width divided by height; a 1000 px wide image is requested 625 px high.
     */
    final float ADVERTISEMENT_IMAGE_ASPECT_RATIO = 1.6f;
    /**
     * Captured in processRequest while attached so the async callbacks can still read strings and
     * colors.
     */
    private Resources res;

    @Override
    protected void processRequest(int requestCode, Bundle args) {
        if(isAdded()){
            res = getActivity().getResources();
            // The branch uses the target request code and getArguments(), not the requestCode and
            // args parameters; any other code does nothing.
            switch (this.getTargetRequestCode()){
                case TYPE_GET_NEXT_IMAGE:
                    final int screenWidth = getArguments().getInt(getString(R.string.screen_width));
                    loadBikesAndImage(screenWidth);
                    break;
            }
        }else{
            treatException(AppHandledError.NON_ADDED_FRAGMENT_HANDLED);
        }
    }

    @Override
    public String getHeadlessFragmentTag() {
        return TAG;
    }

    private void loadBikesAndImage(final int screenWidth) {
        // On success every bike is stored under its href and the loaded flag is set, so later
        // requests skip this call. On failure the main load flag is cleared and no image is
        // requested.
        if(!ApplicationState.areBikesLoaded()){
            Bike.getBikesWithReferencedHrefsAsync("", new AOMCallback<List<Bike>>() {
                @Override
                public void isDone(List<Bike> resultObject, QuaveraRequestException exception) {
                    if(exception == null){
                        for(Bike b: resultObject)
                            ApplicationState.addBikeAsGlobal(b.getHref(), b);
                        ApplicationState.setBikesAreLoaded();
                        loadNextImage(screenWidth);
                    }else{
                        ApplicationState.setMainLoadRequested(false);
                        ensureActivityResult(exception.getStatus());
                    }
                }
            });
        }else{
            loadNextImage(screenWidth);
        }
    }

    private void loadNextImage(final int screenWidth){
        if(isAdded()){
            final SharedPreferences sharedPref = getActivity().getSharedPreferences(
                    getString(R.string.shared_settings), Context.MODE_PRIVATE);
            // Taken now while attached; the callbacks use it later for unit conversion and cache
            // writes.
            final Context ctx = getActivity().getBaseContext();
            AdvertisementScreen.getAdvertisementScreensAsync("", new AOMCallback<List<AdvertisementScreen>>() {
                @Override
                public void isDone(List<AdvertisementScreen> resultObject, QuaveraRequestException exception) {
                    if (exception == null) {
                        final int count = resultObject.size();
                        // With no screens there is no image, which is reported like a failed
                        // image load.
                        if (count > 0) {
                            // The stored index wraps to 0 once it reaches count. With 3 screens
                            // and stored index 3, the query is "offset 0 limit 1" and 1 is saved,
                            // so the next call asks for offset 1.
                            String query = "limit 1";
                            if(isAdded()){
                                int index = sharedPref.getInt(getResources().getString(R.string.get_image_index), 0);
                                if (index >= count)
                                    index = 0;
                                query = "offset " + index + " " + query;
                                sharedPref.edit().putInt(res.getString(R.string.get_image_index), index + 1).apply();
                            }else{
                                ensureActivityResult(AppHandledError.NON_ADDED_FRAGMENT_HANDLED);
                                return;
                            }
                            AdvertisementScreen.getAdvertisementScreensAsync(query, new AOMCallback<List<AdvertisementScreen>>() {
                                @Override
                                public void isDone(List<AdvertisementScreen> resultObject, QuaveraRequestException exception) {
                                    if (exception == null) {
                                        // The image is narrower than the screen by 15dp on each
                                        // side. If 15dp is 45 px, a 1080 px screen gives width 990
                                        // and height 618, since 990 / 1.6 = 618.75 is truncated.
                                        int width = screenWidth - Utils.dpToPx(ctx, 15) * 2;
                                        int height = (int) (width / ADVERTISEMENT_IMAGE_ASPECT_RATIO);
                                        final AdvertisementScreen advScreen = resultObject
                                                .get(0);
                                        // Requests a PNG whose color argument is the transparent
                                        // color string with the '#' stripped.
                                        advScreen.loadImageAsync(width, height,
                                                Utils.getColorAsString(
                                                        res.getColor(android.R.color.transparent),
                                                        ctx)
                                                        .replace("#", ""), 0.0, "png",
                                                new AOMCallback<byte[]>() {
                                                    @Override
                                                    public void isDone(byte[] resultObject,QuaveraRequestException exception) {
                                                        if (exception == null) {
                                                            try{
                                                                String filePath = Utils.saveAdvImageToCache(ctx, resultObject);
                                                                // The cache path goes into ApplicationState and
                                                                // preferences, and the link goes into preferences;
                                                                // SearchFragment reads both keys in onCreateView and
                                                                // reloadInfo.
                                                                ApplicationState.setNewAdvImageLoaded(filePath);
                                                                sharedPref.edit().putString(res.getString(R.string.new_adv_image_path), filePath).apply();
                                                                sharedPref.edit().putString(res.getString(R.string.new_adv_link), advScreen.getLink()).apply();
                                                                // A detached target cannot take a normal response,
                                                                // so success is delivered through the error path
                                                                // with the IMAGE_IN_CACHE code.
                                                                if(getTargetFragment().isAdded())
                                                                    returnResponse(null, IMAGE_IN_CACHE);
                                                                else
                                                                    ensureActivityResult(AppHandledError.IMAGE_IN_CACHE);

                                                            }catch (IOException e){
                                                                ensureActivityResult(AppHandledError.GET_IMAGE_ERROR);
                                                            }
                                                        } else {
                                                            ensureActivityResult(exception.getStatus());
                                                        }
                                                    }
                                                });
                                    } else {
                                        ensureActivityResult(AppHandledError.GET_IMAGE_ERROR);
                                    }
                                }
                            });
                        } else {
                            // Zero screens means no image to show, reported the same way as a
                            // failed download.
                            ensureActivityResult(AppHandledError.GET_IMAGE_ERROR);
                        }
                    } else {
                        ensureActivityResult(exception.getStatus());
                    }
                }
            });
        }else{
            ensureActivityResult(AppHandledError.GET_IMAGE_ERROR);
        }
    }

    /**
     * A detached target gets its onActivityResult called directly with the error code, so its
     * in-flight flag is cleared; treatException runs in every case, including for null.
     */
    private void ensureActivityResult(AppHandledError error){
        if(!getTargetFragment().isAdded() && error != null)
            getTargetFragment().onActivityResult(TYPE_GET_NEXT_IMAGE, error.getErrorCode(), null);
        treatException(error);

    }

    /**
     * Same as the error overload, but it passes the request's status code.
     */
    private void ensureActivityResult(Status status){
        if(!getTargetFragment().isAdded() && status != null)
            getTargetFragment().onActivityResult(TYPE_GET_NEXT_IMAGE, status.getStatusCode(), null);
        treatException(status);
    }
}
