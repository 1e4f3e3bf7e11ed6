package com.quavera.frontend.ulf0main;

import android.text.TextUtils;
import android.util.Log;

import com.quavera.frontend.AbstractClientDataModel;
import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.callbacks.AOMEmptyCallback;
import com.quavera.frontend.helper.AOMTask;
import com.quavera.frontend.helper.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Client model for the Partner type of module ULF0Main. Field values live in the inherited JSON
 * object data. The LocalGroup reference is held by href in data and cached in localGroupId.
 */
@SuppressWarnings({"serial", "unchecked", "rawtypes"})
public class Partner extends AbstractClientDataModel {

    // Passed to Datastore together with getModuleName to build the hrefs for this type.
    public String getSimpleName() {
        return "Partner";
    }
    
    public String getModuleName() {
        return "ULF0Main";
    }
 
    // Client-side cache of the referenced LocalGroup. It is not stored in data; load and post fill
    // it, and remove clears it.
    private LocalGroup localGroupId = null;
    
    ////////
    // CLASS Methods
    ////////
    
    /**
     * This method will return all Model objects of this type from the server
     * depending on the query.
     * 
     * @param query query to add as url-parameter to the query of the Quavera API. This parameter is optional, so you can add null.<br><b>Hint</b>Don't forget to escape and encode your query string.
     * @return Model objects of this type as List
     * @throws QuaveraRequestException This exception will be thrown if the server returns an error
     */
    public final static List<Partner> getPartners(String query) 
                                                    throws QuaveraRequestException{
		return getPartners(query,
                Datastore.getOfflineUsageForClass(Partner.class));
	}
        
    /**
     * This method will return all Model objects of this type from the server
     * depending on the query.
     * 
     * @param query query to add as url-parameter to the query of the Quavera API. This parameter is optional, so you can add null.<br><b>Hint</b>Don't forget to escape and encode your query string.
     * @param usePersistentStorage whether the persistent offline storage is used
     * @return Model objects of this type as List
     * @throws QuaveraRequestException This exception will be thrown if the server returns an error
     */
    public final static List<Partner> getPartners(String query, boolean usePersistentStorage) 
                                                    throws QuaveraRequestException{
        // A throwaway instance supplies the module and type names for the request.
        Partner o = new Partner();
        return Datastore.getInstance().loadFromServer(o.getModuleName(), o.getSimpleName(), 
                                                                Partner.class, query, false, false, usePersistentStorage );
    }

    /**
     * This method will return all Model objects of this type from the server
     * depending on the query.
     * 
     * @param query query to add as url-parameter to the query of the Quavera API. This parameter is optional, so you can add null.<br><b>Hint</b>Don't forget to escape and encode your query string.
     * @param _callback AOMCallback for asynchronous execution
     * @return Task object
     */
    public static AOMTask<List<Partner>> getPartnersAsync(String query, 
                                                        AOMCallback<List<Partner>> _callback){
	    return getPartnersAsync(query, _callback, Datastore.getOfflineUsageForClass(Partner.class));
    }
    
    /**
     * This method will return all Model objects of this type from the server
     * depending on the query.
     * 
     * @param query query to add as url-parameter to the query of the Quavera API. This parameter is optional, so you can add null.<br><b>Hint</b>Don't forget to escape and encode your query string.
     * @param _callback AOMCallback for asynchronous execution
     * @param usePersistentStorage whether the persistent offline storage is used
     * @return Task object
     */
    public static AOMTask<List<Partner>> getPartnersAsync(String query, 
                                        AOMCallback<List<Partner>> _callback, boolean usePersistentStorage){
        Partner o = new Partner();
        return Datastore.getInstance().loadFromServerAsync(o.getModuleName(), o.getSimpleName(), 
                        Partner.class, query, false, false, usePersistentStorage, _callback);
    }

    /**
     * This method will return all Model objects of this type from the server
     * depending on the query. The returned objects will only contain hrefs for references which 
     * content must be loaded separately.  
     * 
     * @param query query to add as url-parameter to the query of the Quavera API. This parameter is optional, so you can add null.<br><b>Hint</b>Don't forget to escape and encode your query string.
     * @return Model objects of this type as List
     * @throws QuaveraRequestException This exception will be thrown if the server returns an error
     */
    public final static List<Partner> getPartnersWithReferencedHrefs(String query) 
                                                    throws QuaveraRequestException{
		return getPartnersWithReferencedHrefs(query,
                Datastore.getOfflineUsageForClass(Partner.class));
	}
        
    /**
     * This method will return all Model objects of this type from the server
     * depending on the query. The returned objects will only contain hrefs for references which 
     * content must be loaded separately.  
     *
     * @param query query to add as url-parameter to the query of the Quavera API. This parameter is optional, so you can add null.<br><b>Hint</b>Don't forget to escape and encode your query string.
     * @param usePersistentStorage whether the persistent offline storage is used
     * @return Model objects of this type as List
     * @throws QuaveraRequestException This exception will be thrown if the server returns an error
     */
    public final static List<Partner> getPartnersWithReferencedHrefs(String query, boolean usePersistentStorage) 
                                                    throws QuaveraRequestException{
        Partner o = new Partner();
        // Differs from getPartners only in the fourth argument, true, which selects referenced
        // hrefs.
        return Datastore.getInstance().loadFromServer(o.getModuleName(), o.getSimpleName(), 
                                                                Partner.class, query, true, false, usePersistentStorage);
    }

    /**
     * This method will return all Model objects of this type from the server
     * depending on the query. The returned objects will only contain hrefs for references which 
     * content must be loaded separately.  
     * 
     * @param query query to add as url-parameter to the query of the Quavera API. This parameter is optional, so you can add null.<br><b>Hint</b>Don't forget to escape and encode your query string.
     * @param _callback AOMCallback for asynchronous execution
     * @return Task object
     */
    public static AOMTask<List<Partner>> getPartnersWithReferencedHrefsAsync(String query, 
                                                        AOMCallback<List<Partner>> _callback){
	    // Note the argument order: usePersistentStorage comes before the callback here but after
	    // it in getPartnersAsync.
	    return getPartnersWithReferencedHrefsAsync(query, 
                        Datastore.getOfflineUsageForClass(Partner.class), _callback);
    }
    
    /**
     * This method will return all Model objects of this type from the server
     * depending on the query. The returned objects will only contain hrefs for references which 
     * content must be loaded separately.   
     * 
     * @param query query to add as url-parameter to the query of the Quavera API. This parameter is optional, so you can add null.<br><b>Hint</b>Don't forget to escape and encode your query string.
     * @param usePersistentStorage whether the persistent offline storage is used
     * @param _callback AOMCallback for asynchronous execution
     * @return Task object
     */
    public static AOMTask<List<Partner>> getPartnersWithReferencedHrefsAsync(String query,  
                                        boolean usePersistentStorage, 
                                        AOMCallback<List<Partner>> _callback){
        Partner o = new Partner();
        return Datastore.getInstance().loadFromServerAsync(o.getModuleName(), o.getSimpleName(), 
                        Partner.class, query, true, false, usePersistentStorage, _callback);
    }

    
    /**
     * This method will return a count of all Model objects of this type from the server
     * depending on the query.
     * 
     * @param query query to add as url-parameter to the query of the QuaveRa API. This parameter is optional, so you can add null.<br><b>Hint</b>Don't forget to escape and encode your query string.
     * @return count of Model objects of this type from the server
     * @throws QuaveraRequestException This exception will be thrown if the server returns an error
     */
    public final static long getPartnersCount(String query) throws QuaveraRequestException {
        Partner o = new Partner();
        // Counts at the model href plus "/count"; for example, model href H gives H/count. No
        // offline storage flag is passed.
        String countHref = Datastore.getInstance().createModelHref(o.getModuleName(), o.getSimpleName())+"/count";
        return Datastore.getInstance().countFromServer(countHref, Partner.class, query, false, false);
    }
    
    /**
     * This method will return a count of all Model objects of this type from the server
     * depending on the query.
     * 
     * @param query query to add as url-parameter to the query of the QuaveRa API. This parameter is optional, so you can add null.<br><b>Hint</b>Don't forget to escape and encode your query string.
     * @param _callback AOMCallback for asynchronous execution
     * @return Task object
     */
    public static AOMTask<Long> getPartnersCountAsync(String query, 
                                                         AOMCallback<Long> _callback){
        Partner o = new Partner();
        String countHref = Datastore.getInstance().createModelHref(o.getModuleName(), o.getSimpleName())+"/count";
        return Datastore.getInstance().countFromServerAsync(countHref, Partner.class, query, false, _callback);
    }
    
    ////////
    // INSTANCE REQUESTS
    ////////
    
    /**
     * Accesses the data.
     * @return the data contained by the field adfcOffice.
     */
    public Long getAdfcOffice() {
        // optLong yields 0 when the key is missing or not a number, so this returns 0 and never
        // null.
        return data.optLong( "adfcOffice" );
    }

    /**
     * Sets a value for the field adfcOffice in the data object.
     * @param adfcOffice value to set
     */
    public void setAdfcOffice(Long adfcOffice) {
        try{
            // org.json removes the key when put is given a null value, so setAdfcOffice(null)
            // clears the field. A JSONException is rethrown unchecked so the setter needs no
            // checked exception.
            data.put( "adfcOffice", adfcOffice );
        }catch(JSONException e){
            throw new RuntimeException(e);
        }
    }
    /**
     * Accesses the data.
     * @return the data contained by the field city.
     */
    public String getCity() {
        // optString yields an empty string when the key is missing.
        return data.optString( "city" );
    }

    /**
     * Sets a value for the field city in the data object.
     * @param city value to set
     */
    public void setCity(String city) {
        try{
            data.put( "city", city );
        }catch(JSONException e){
            throw new RuntimeException(e);
        }
    }
    /**
     * Accesses the data.
     * @return the data contained by the field emailAddress.
     */
    public String getEmailAddress() {
        return data.optString( "emailAddress" );
    }

    /**
     * Sets a value for the field emailAddress in the data object.
     * @param emailAddress value to set
     */
    public void setEmailAddress(String emailAddress) {
        try{
            data.put( "emailAddress", emailAddress );
        }catch(JSONException e){
            throw new RuntimeException(e);
        }
    }
    /**
     * Accesses the data.
     * @return the data contained by the field houseNumber.
     */
    public String getHouseNumber() {
        return data.optString( "houseNumber" );
    }

    /**
     * Sets a value for the field houseNumber in the data object.
     * @param houseNumber value to set
     */
    public void setHouseNumber(String houseNumber) {
        try{
            data.put( "houseNumber", houseNumber );
        }catch(JSONException e){
            throw new RuntimeException(e);
        }
    }
    /**
     * Accesses the data.
     * @return the data contained by the field infoText.
     */
    public String getInfoText() {
        return data.optString( "infoText" );
    }

    /**
     * Sets a value for the field infoText in the data object.
     * @param infoText value to set
     */
    public void setInfoText(String infoText) {
        try{
            data.put( "infoText", infoText );
        }catch(JSONException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * This method loads the content of the reference localGroupId. If the reference href
     * is missing a {@link QuaveraRequestException} will be thrown.
     * 
     * @return an instance of the referenced object
     * @throws QuaveraRequestException this exception will be thrown if the server returns an error
     */
    public LocalGroup loadLocalGroupId() throws QuaveraRequestException{
        return loadLocalGroupId(LocalGroup.class);
    }
            
    /**
     * This method loads the content of the reference localGroupId as instance of the specified class. 
     * If the reference href is missing a {@link QuaveraRequestException} will be thrown.
     * 
     * @param referenceClass 
     * @return an instance of the referenced object
     * @throws QuaveraRequestException this exception will be thrown if the server returns an error
     */
    public <T extends LocalGroup> T loadLocalGroupId(Class<T> referenceClass) throws QuaveraRequestException{
        return loadLocalGroupId(referenceClass,
                Datastore.getOfflineUsageForClass(referenceClass));
    }

    /**
     * This method loads the content of the reference localGroupId. If the reference href
     * is missing a {@link QuaveraRequestException} will be thrown.
     * 
     * @param usePersistentStorage whether the persistent offline storage is used
     * @return an instance of the referenced object
     * @throws QuaveraRequestException this exception will be thrown if the server returns an error
     */
    public LocalGroup loadLocalGroupId(boolean usePersistentStorage) throws QuaveraRequestException{
        return loadLocalGroupId(LocalGroup.class, usePersistentStorage);
    }

    /**
     * This method loads the content of the reference localGroupId as instance of the specified class. 
     * If the reference href is missing a {@link QuaveraRequestException} will be thrown.
     * 
     * @param referenceClass 
     * @param usePersistentStorage whether the persistent offline storage is used
     * @return an instance of the referenced object
     * @throws QuaveraRequestException this exception will be thrown if the server returns an error
     */
    public <T extends LocalGroup> T loadLocalGroupId(Class<T> referenceClass, boolean usePersistentStorage) throws QuaveraRequestException{
        // The href comes from "localGroupIdHref" in data, not from the cached localGroupId.
        String refUrl = data.optString("localGroupIdHref");

        // A missing or empty href throws ATTACHED_HREF_MISSING without calling the server.
        if(TextUtils.isEmpty(refUrl)){
            throw new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200);
        }
        T result = Datastore.getInstance().loadFromServer(refUrl, referenceClass, false, true, usePersistentStorage);
        // Caches the loaded object for getLocalGroupId.
        localGroupId = result;
        return result;
    }
    
    // Returns only the cached reference. It is null until a load or post succeeds and again after
    // a remove.
    public LocalGroup getLocalGroupId() {
        return localGroupId;
    }
    
    /**
     * This method loads the content of the reference localGroupId asynchronously. 
     * Errors are passed to the callback.
     * 
     * @param callback for asynchronous execution
     * @deprecated
     */
    @Deprecated
    public void loadLocalGroupIdAsync(final AOMEmptyCallback callback){
        // Adapts the older AOMEmptyCallback, so the caller receives only the storage flag and the
        // error, not the loaded object.
        AOMCallback<LocalGroup> cb = new AOMCallback<LocalGroup>() {
            public void isDone(LocalGroup result, QuaveraRequestException ex){
                
            }
            
            public void isDone(LocalGroup result, boolean wasLoadedFromStorage, QuaveraRequestException ex){
                if(ex == null){
                    localGroupId = result;
                }
                if(callback != null){
                    callback.isDone(wasLoadedFromStorage, ex);
                }
                else if(ex != null){
                    Log.e("Partner", "Error occurred: " + ex.getMessage(), ex);
                }
            }
        };
        loadLocalGroupIdAsync(cb);
    }
    
    /**
     * This method loads the content of the reference localGroupId asynchronously. 
     * Errors are passed to the callback.
     * 
     * @param callback for asynchronous execution
     * @return Task object
     */
    public AOMTask<LocalGroup> loadLocalGroupIdAsync(AOMCallback<LocalGroup> callback){
        return loadLocalGroupIdAsync(LocalGroup.class, callback);
    }
            
    /**
     * This method loads the content of the reference localGroupId as instance of the specified class. 
     * Errors are passed to the callback.
     * 
     * @param referenceClass 
     * @param callback for asynchronous execution
     * @return Task object
     */
    public <T extends LocalGroup> AOMTask<T> loadLocalGroupIdAsync(Class<T> referenceClass, AOMCallback<T> callback){
        return loadLocalGroupIdAsync(referenceClass, callback, Datastore.getOfflineUsageForClass(referenceClass));
    }
    
    /**
     * This method loads the content of the reference localGroupId asynchronously. 
     * Errors are passed to the callback.
     * 
     * @param callback for asynchronous execution
     * @param usePersistentStorage whether the persistent offline storage is used
     * @return Task object
     */
    public AOMTask<LocalGroup> loadLocalGroupIdAsync(AOMCallback<LocalGroup> callback, boolean usePersistentStorage){
        return loadLocalGroupIdAsync(LocalGroup.class, callback, usePersistentStorage);
    }
            
    /**
     * This method loads the content of the reference localGroupId as instance of the specified class. 
     * Errors are passed to the callback.
     * 
     * @param referenceClass 
     * @param callback for asynchronous execution
     * @param usePersistentStorage whether the persistent offline storage is used
     * @return Task object
     */
    public <T extends LocalGroup> AOMTask<T> loadLocalGroupIdAsync(Class<T> referenceClass, final AOMCallback<T> callback, final boolean usePersistentStorage){
        String refUrl = data.optString("localGroupIdHref");

        AOMTask<T> task = null;
        
        // A missing href is reported synchronously: the callback gets ATTACHED_HREF_MISSING, or
        // the error is logged. Null is returned instead of a task.
        if(TextUtils.isEmpty(refUrl)){
            if(callback != null){
                callback.isDone(null, false, new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200));
            }
            else{
                Log.e("Partner", "Error occurred: " + com.quavera.frontend.Status.ATTACHED_HREF_MISSING.getReasonPhrase());
            }
        }
        else{
            AOMCallback<T> cb = new AOMCallback<T>() {
                // The two-argument isDone does nothing here. Only the form with
                // wasLoadedFromStorage updates the cache and forwards the result.
                public void isDone(T result, QuaveraRequestException ex){
                
                }
            
                public void isDone(T result, boolean wasLoadedFromStorage, QuaveraRequestException ex){
                    // The cache is updated only on success, so a failed load keeps the previous
                    // value.
                    if(ex == null){
                        localGroupId = result;
                    }
                    if(callback != null){
                        callback.isDone(result, wasLoadedFromStorage, ex);
                    }
                    else if(ex != null){
                        Log.e("Partner", "Error occurred: " + ex.getMessage(), ex);
                    }
                }
            };
            task = Datastore.getInstance().loadFromServerAsync(refUrl, referenceClass, false, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * Sets the reference localGroupId to the Server.
     * @param refData object which will be referenced as localGroupId
     * @return a href representation of this reference
     * @throws QuaveraRequestException this exception will be thrown if the server returns an error
     */
    public String postLocalGroupId(LocalGroup refData) throws QuaveraRequestException{
        return postLocalGroupId(refData,
                Datastore.getOfflineUsageForClass(LocalGroup.class));
    }
    
    /**
     * Sets the reference localGroupId to the Server.
     * @param refData object which will be referenced as localGroupId
     * @param usePersistentStorage whether the persistent offline storage is used
     * @return a href representation of this reference
     * @throws QuaveraRequestException this exception will be thrown if the server returns an error
     */
    public String postLocalGroupId(LocalGroup refData, boolean usePersistentStorage) throws QuaveraRequestException{
        String href = refData.getHref();
        // refData must already be saved, because without its own href it cannot be referenced. In
        // that case SAVE_REFERENECE_BEFORE_REFERENCING is thrown.
        if(TextUtils.isEmpty(href)){
            throw new QuaveraRequestException(com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201);
        }
        
        String refHref = null;
        
        // Offline, the post is queued against this object's href under the field name
        // localGroupId. Online, it goes to localGroupIdHref.
        if(Datastore.getInstance().sendOffline("POST")){
            refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "localGroupId", true, usePersistentStorage);
        }
        else{
            refHref = Datastore.getInstance().postOnServer(data.optString("localGroupIdHref"), refData, true, usePersistentStorage);
        }
        
        // The cache is updated only when an href came back.
        if(!TextUtils.isEmpty(refHref)){
            localGroupId = refData;
        }
        
        // Returns refData's own href, not the href returned by the post.
        return href;
    }

    /**
     * Sets the reference localGroupId to the Server.
     * @param refData object which will be referenced as localGroupId
     * @param callback Callback with the status of this operation
     * @deprecated
     */
    @Deprecated
    public void postLocalGroupIdAsync(final LocalGroup refData, final AOMEmptyCallback callback){
        AOMCallback<String> cb = new AOMCallback<String>() {
            public void isDone(String refHref, QuaveraRequestException ex){
                
            }
            
            public void isDone(String refHref, boolean wasLoadedFromStorage, QuaveraRequestException ex){
                if(ex == null && !TextUtils.isEmpty(refHref)){
                    localGroupId = refData;
                }
                if(callback != null){
                    callback.isDone(wasLoadedFromStorage, ex);
                }
                else{
                    if(ex != null){
                        Log.e("Partner", "Exception was thrown: " + ex.getMessage(), ex);
                    }
                    else{
                        Log.e("Partner", "Exception was thrown during posting the reference to the object.");
                    }
                }
            }
        };
        postLocalGroupIdAsync(refData, cb);
    }
    
    /**
     * Sets the reference localGroupId to the Server.
     * @param refData object which will be referenced as localGroupId
     * @param _callback Callback with the status of this operation and the href
     * @return Task object
     */
    public AOMTask<String> postLocalGroupIdAsync(final LocalGroup refData, AOMCallback<String> _callback){
        return postLocalGroupIdAsync(refData, _callback, Datastore.getOfflineUsageForClass(LocalGroup.class));
    }
    
    /**
     * Sets the reference localGroupId to the Server.
     * @param refData object which will be referenced as localGroupId
     * @param callback Callback with the status of this operation and the href
     * @param usePersistentStorage whether the persistent offline storage is used
     * @return Task object
     */
    public AOMTask<String> postLocalGroupIdAsync(final LocalGroup refData, final AOMCallback<String> callback, final boolean usePersistentStorage){
        String href = refData.getHref();
        AOMTask<String> task = null;
        if(TextUtils.isEmpty(href)){
            if(callback != null){
                // Reported synchronously, and null is returned in place of a task.
                callback.isDone(null, false, new QuaveraRequestException(com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201));
            }
            else{
                Log.e("Partner", "Error occurred: " + com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING.getReasonPhrase());
            }
        }
        else{
            if(Datastore.getInstance().sendOffline("POST")){
                // Offline, the cache is set and the callback called synchronously without checking
                // refHref. The returned task stays null.
                String refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "localGroupId", true, usePersistentStorage);

                localGroupId = refData;

                if(callback != null){
                    callback.isDone(refHref, false, null);
                }
            }
            else{
                AOMCallback<String> cb = new AOMCallback<String>() {
                    public void isDone(String refHref, QuaveraRequestException ex){

                    }

                    public void isDone(String refHref, boolean wasLoadedFromStorage, QuaveraRequestException ex){
                        if(ex == null && !TextUtils.isEmpty(refHref)){
                            localGroupId = refData;
                        }
                        if(callback != null){
                            callback.isDone(refHref, wasLoadedFromStorage, ex);
                        }
                        else{
                            if(ex != null){
                                Log.e("Partner", "Exception was thrown: " + ex.getMessage(), ex);
                            }
                            else{
                                Log.e("Partner", "Exception was thrown during posting the object.");
                            }
                        }
                    }
                };
                task = Datastore.getInstance().postOnServerAsync(data.optString("localGroupIdHref"), refData, true, usePersistentStorage, cb);
            }
        }
        return task;
    }

    /**
     * Removes the reference localGroupId irrevocable from the Server
     * @param refData object which will be de-referenced as localGroupId
     * @throws QuaveraRequestException this exception will be thrown if the server returns an error
     */
    public void removeLocalGroupId(LocalGroup refData) throws QuaveraRequestException{
        removeLocalGroupId(refData,
                Datastore.getOfflineUsageForClass(LocalGroup.class));
    }
    
    /**
     * Removes the reference localGroupId irrevocable from the Server
     * @param refData object which will be de-referenced as localGroupId
     * @param usePersistentStorage whether the persistent offline storage is used
     * @throws QuaveraRequestException this exception will be thrown if the server returns an error
     */
    public void removeLocalGroupId(LocalGroup refData, boolean usePersistentStorage) throws QuaveraRequestException{
        // The id is the last path segment of refData's href. For example, ".../LocalGroup/42"
        // gives "42", which is deleted at localGroupIdHref + "/42". refData must have an href.
        String id = refData.getHref().substring(refData.getHref().lastIndexOf("/")+1);
        if(Datastore.getInstance().sendOffline("DELETE")){
            Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "localGroupId", true, usePersistentStorage);
        }
        else{
            Datastore.getInstance().deleteOnServer(data.optString("localGroupIdHref")+"/"+id, true, usePersistentStorage);
        }
        // Reached only if the request did not throw, so a failed online delete keeps the cache.
        localGroupId = null;
    }

    /**
     * Removes the reference localGroupId irrevocable from the Server
     * @param refData object which will be de-referenced as localGroupId
     * @param _callback Callback with the status of this operation
     * @return Task object
     */
    public AOMTask<Void> removeLocalGroupIdAsync(LocalGroup refData, AOMEmptyCallback _callback){
        return removeLocalGroupIdAsync(refData, _callback, Datastore.getOfflineUsageForClass(LocalGroup.class));
    }
    
    /**
     * Removes the reference localGroupId irrevocable from the Server.
     * @param refData object which will be de-referenced as localGroupId
     * @param callback Callback with the status of this operation
     * @param usePersistentStorage whether the persistent offline storage is used
     * @return Task object
     */
    public AOMTask<Void> removeLocalGroupIdAsync(LocalGroup refData, final AOMEmptyCallback callback, final boolean usePersistentStorage){
        String id = refData.getHref().substring(refData.getHref().lastIndexOf("/")+1);
        AOMTask<Void> task = null;
        if(Datastore.getInstance().sendOffline("DELETE")){
            Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "localGroupId", true, usePersistentStorage);
            // Offline, the cache is cleared and the callback called synchronously. The returned
            // task stays null.
            localGroupId = null;
            if(callback != null){
                callback.isDone(false, null);
            }
        }
        else{
            AOMEmptyCallback cb = new AOMEmptyCallback() {
                public void isDone(QuaveraRequestException ex){
                    
                }
            
                public void isDone(boolean wasLoadedFromStorage, QuaveraRequestException ex){
                    // Online, the cache is cleared only on success.
                    if(ex == null){
                        localGroupId = null;
                    }
                    if(callback != null){
                        callback.isDone(wasLoadedFromStorage, ex);
                    }
                }
            };
            task = Datastore.getInstance().deleteOnServerAsync(data.optString("localGroupIdHref")+"/"+id, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * Deletes the object referenced as localGroupId from the local storage.
     * If the reference href is missing a {@link QuaveraRequestException} will be thrown.
     * @return true if the object was removed from the storage
     * @throws QuaveraRequestException if the reference href is missing
     */
    public boolean deleteLocalGroupIdFromStorage() throws QuaveraRequestException{
        String refHref = data.optString("localGroupIdHref");
        // A missing reference href throws before storage is touched.
        if(TextUtils.isEmpty(refHref)){
            throw new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200);
        }
        return Datastore.getInstance().deleteObjectFromStorage(refHref, true);
    }
    
    /**
     * Accesses the latitude-value of the data.location.
     * @return the latitude of the data.location.
     */
    public double getLocationLatitude() {
        JSONArray array = data.optJSONArray( "location" );
        double latitude;
        try {
            // Index 0 is latitude and index 1 is longitude. The location array must exist, since
            // optJSONArray returns null when it is missing or not an array. An index out of range
            // raises a JSONException, which is rethrown unchecked.
            latitude = convertNumberToDouble(array.get( 0 ));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return latitude;
    }
        
    /**
     * Accesses the longitude-value of the data.location.
     * @return the longitude of the data.location.
     */
    public double getLocationLongitude() {
        // Same preconditions as getLocationLatitude, reading index 1.
        JSONArray array = data.optJSONArray( "location" );
        double longitude;
        try {
            longitude = convertNumberToDouble(array.get( 1 ));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return longitude;
    }

    /**
     * sets the latitude-value of the data.location.
     * @param latitude the latitude to set.
     */
    public void setLocationLatitude(double latitude) {
        // Creates the array on first use so that the write by index has a target.
        if (!data.has("location") || data.opt("location") == null) {
            try {
                data.put( "location", new JSONArray());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        try {
            // Index 0 holds latitude; writing it leaves index 1 unchanged.
            data.getJSONArray( "location" ).put(0, latitude );
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * sets the longitude-value of the data.location.
     * @param longitude the longitude to set.
     */
    public void setLocationLongitude(double longitude) {
        try {
            if (!data.has("location") || data.opt("location") == null) {
                data.put( "location", new JSONArray());
            }
            // On an empty array a 0 is written first so that longitude lands at index 1. Latitude
            // then reads 0 until setLocationLatitude overwrites index 0; for example, an empty
            // array becomes [0, lon].
            if (data.getJSONArray( "location" ).length()==0)
            {
                data.getJSONArray( "location" ).put(0, 0);
            }
            data.getJSONArray( "location" ).put(1, longitude );
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Calls {@link com.quavera.frontend.ulf0main.Partner#getLogoURL(boolean)} with 
     * the parameter withApikeyAndSystem set to <code>true</code>.
     * 
     * @return the full logo URL
     */
    public String getLogoURL() {
		return getLogoURL( true );
	}
    
    /**
     * This method appends the String '.img' to the resource URL and returns it, without apiKey and system.
     * If attribute logoURL is <code>null</code>, the return value will be <code>null</code>.
     * 
     * @return the logo resource URL
     */
    public String getLogoResourceURL() {
		return getLogoURL( false );
    }
    	
    /**
     * This method appends the String '.img' to the resource URL and returns it.<br>
     * If withApikeyAndSystem is set to true, the apiKey & system are appended as URL-parameters.<br>
     * If attribute logoURL is <code>null</code>, the return value will be <code>null</code>. 
     * @return the full logo URL
     */
    public String getLogoURL( boolean withApikeyAndSystem ){
    	String result;
    	// isNull is true both for a missing key and for an explicit JSON null, and either case
    	// yields null.
    	if(data.isNull("logoURL")) {
    		result = null;
    	} else {
    		// For example, logoURL "H" becomes "H.img", or "H.img?apiKey=K&system=S" when apiKey
    		// and system are appended.
    		result = data.optString( "logoURL" ) + ".img";
    		if(withApikeyAndSystem)
    			result += getApiKeyAndSystemAsUrlParams(true);
    	}
		return result;
	}

    /**
     * This method loads the logo resource as byte-array.
     * 
     * @return logo image byte-array
     * @throws QuaveraRequestException
     */
    public byte[] loadLogo() throws QuaveraRequestException {
        return loadLogo(Datastore.getOfflineUsageForClass(Partner.class));
    }

    /**
     * This method loads the logo resource as byte-array.
     * 
     * @param usePersistentStorage whether the persistent offline storage is used
     * @return logo image byte-array
     * @throws QuaveraRequestException
     */
    public byte[] loadLogo(boolean usePersistentStorage) throws QuaveraRequestException {
        String resUrl = getLogoResourceURL();

        // getLogoResourceURL returns null when there is no logoURL, and that case is reported as
        // ATTACHED_HREF_MISSING.
        if (TextUtils.isEmpty(resUrl)) {
            throw new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200);
        }

        return Datastore.getInstance().loadResource(resUrl, true, false, usePersistentStorage);
    }

    /**
     * This method loads the logo resource as byte-array asynchronously.
     * 
     * @param _callback Providing the logo data
     * @return Task object
     */
    public AOMTask<byte[]> loadLogoAsync(final AOMCallback<byte[]> _callback) {
        return loadLogoAsync(_callback, Datastore.getOfflineUsageForClass(Partner.class));
    }

    /**
     * This method loads the logo resource as byte-array asynchronously.
     * 
     * @param _callback Providing the logo data
     * @param usePersistentStorage whether the persistent offline storage is used
     * @return Task object
     */
    public AOMTask<byte[]> loadLogoAsync(final AOMCallback<byte[]> _callback, boolean usePersistentStorage) {
        AOMTask<byte[]> task = null;
        String resUrl = getLogoResourceURL();

        // A missing logo is reported synchronously, and null is returned. Without a callback
        // nothing is logged.
        if (TextUtils.isEmpty(resUrl)) {
            if(_callback != null) {
                _callback.isDone(null, false, new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200));
            }
        } else {
            task = Datastore.getInstance().loadResourceAsync(resUrl, true, usePersistentStorage, _callback);
        }
        return task;
    }
	
	/**
     * Uploads the logo data, sets the field logoURL and saves this instance.
     * 
     * @param data The logo data as byte-Array
     * @return the href of the uploaded logo
     * @throws QuaveraRequestException
     */
    public String postLogo(byte[] data) throws QuaveraRequestException {
        return postLogo(data, Datastore.getOfflineUsageForClass(Partner.class));
    }
    
    /**
     * Uploads the logo data, sets the field logoURL and saves this instance.
     * 
     * @param data The logo data as byte-Array
     * @param usePersistentStorage whether the persistent offline storage is used
     * @return the href of the uploaded logo
     * @throws QuaveraRequestException
     */
    public String postLogo(byte[] data, boolean usePersistentStorage) throws QuaveraRequestException {
        // The file is uploaded, or queued when offline, first. logoURL is set and the object saved
        // only when an href came back.
        String href;
        
        if(Datastore.getInstance().sendOffline("POST")){
            String sendHREF = Datastore.getInstance().createStaticDataHref(true);
            href = Datastore.getInstance().getOfflineHandler().addTask("POST", sendHREF, data, true, true, usePersistentStorage);
        }
        else{
            href = Datastore.getInstance().postStaticDataOnServer(data, true, true, usePersistentStorage);
        }
        
        // An empty or null href leaves logoURL untouched and is returned as it is.
        if (!TextUtils.isEmpty(href)) {
            try {
                // this.data is needed because the parameter named data, which holds the logo
                // bytes, shadows the JSON field.
                this.data.put("logoURL", href);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            try {
                save(true, usePersistentStorage);
            } catch (QuaveraRequestException e) {
                //saving did not work, so the just set logoURL value needs to be reverted
                //and the posted logo file deleted
                Datastore.getInstance().deleteOnServer(href, true, usePersistentStorage);
                this.data.remove("logoURL");
                throw e;
            }
        }
        return href;
    }
    
    /**
     * Uploads the logo data asynchronously, sets the field logoURL and saves this instance.
     * 
     * @param data The logo data as byte-Array
     * @param _callback Returns the task status of this operation
     * @return Task object
     */
    public AOMTask<String> postLogoAsync(final byte[] data, final AOMEmptyCallback _callback) {
        return postLogoAsync(data, _callback, Datastore.getOfflineUsageForClass(Partner.class));
    }
    
    /**
     * Uploads the logo data asynchronously, sets the field logoURL and saves this instance.
     * 
     * @param data The logo data as byte-Array
     * @param _callback Returns the task status of this operation
     * @param usePersistentStorage whether the persistent offline storage is used
     * @return Task object
     */
    public AOMTask<String> postLogoAsync(final byte[] data, final AOMEmptyCallback _callback, final boolean usePersistentStorage) {
        AOMCallback<String> cb = new AOMCallback<String>(){
            public void isDone(final String href, QuaveraRequestException ex){
                
            }
            
            public void isDone(final String href, boolean wasLoadedFromStorage, QuaveraRequestException ex){
                if (ex == null && !TextUtils.isEmpty(href)) {
                    try {
                        // Partner.this.data is the JSON field; the parameter data here holds the
                        // logo bytes.
                        Partner.this.data.put("logoURL", href);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    saveAsync(usePersistentStorage, new AOMEmptyCallback() {
                        public void isDone(QuaveraRequestException exception){
                                
                        }
                        
                        public void isDone(boolean wasLoadedFromStorage2, QuaveraRequestException exception){
                            // With a callback, a failed save is only reported, and the uploaded
                            // file and logoURL both stay. Only without a callback is the error
                            // logged, the file deleted and logoURL removed.
                            if(_callback != null) {
                                _callback.isDone(wasLoadedFromStorage2, exception);
                            } 
                            else if(exception != null){
                                Log.e("Partner", "Exception was thrown: " + exception.getMessage(), exception);
                                        
                                try {
                                    Datastore.getInstance().deleteOnServer(href, true, usePersistentStorage);

                                    Partner.this.data.remove("logoURL");
                                } catch (QuaveraRequestException e) {
                                    Log.e("Partner", "Exception was thrown: " + e.getMessage(), e);
                                } 
                            }
                        }
                    });
                }
                else if(_callback != null && ex != null) {
                    _callback.isDone(wasLoadedFromStorage, ex);
                }
                else if(_callback != null && ex == null) {
                    // An upload that returns neither an href nor an error is reported as
                    // HREF_NOT_FOUND.
                    _callback.isDone(wasLoadedFromStorage, new QuaveraRequestException(com.quavera.frontend.Status.HREF_NOT_FOUND, 201));
                }
                else if(ex != null){
                    Log.e("Partner", "Exception was thrown: " + ex.getMessage(), ex);
                }
                else{
                    Log.e("Partner", "Exception was thrown: " + com.quavera.frontend.Status.HREF_NOT_FOUND.toString());
                }
            }
        };
        
        AOMTask<String> task = null;
        if(Datastore.getInstance().sendOffline("POST")){
            String sendHREF = Datastore.getInstance().createStaticDataHref(true);
            String refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", sendHREF, data, true, true, usePersistentStorage);
            // Offline, cb runs synchronously with the queued href, so the field is set and the
            // save started before this method returns. The returned task is then null.
            cb.isDone(refHref, false, null);
        }
        else{
            task = Datastore.getInstance().postStaticDataOnServerAsync( data, true, true, usePersistentStorage, cb );
        }
        return task;
    }
    
	/**
     * This method removes the field logoURL, saves this instance and then deletes the logo file. 
     * 
     * In case of an exception while saving the value of logoURL will be reverted.
     * 
     * @throws QuaveraRequestException if the request to the server fails
     */
    public void deleteLogo() throws QuaveraRequestException {
        deleteLogo(Datastore.getOfflineUsageForClass(Partner.class));
    }
    
    /**
     * This method removes the field logoURL, saves this instance and then deletes the logo file. 
     * 
     * In case of an exception while saving the value of logoURL will be reverted.
     * 
     * @param usePersistentStorage whether the persistent offline storage is used
     * @throws QuaveraRequestException if the request to the server fails
     */
    public void deleteLogo(boolean usePersistentStorage) throws QuaveraRequestException {
        // Kept before removal so it can be restored on failure and used as the href of the file to
        // delete.
        String dataURL = data.optString("logoURL");
        try {
            // The order is remove the field, save, then delete the file. A failed save therefore
            // leaves the file untouched.
            data.remove("logoURL");
            save(true, usePersistentStorage);

            if(Datastore.getInstance().sendOffline("DELETE")){
                Datastore.getInstance().getOfflineHandler().addTask("DELETE", dataURL, true, true, usePersistentStorage);
            }
            else{
                Datastore.getInstance().deleteOnServer(dataURL, true, usePersistentStorage);
            }
        } catch (QuaveraRequestException ex) {
            // saving was not possible, so restore the original value of logoURL
            try {
                data.put("logoURL", dataURL);
            } catch (JSONException ex2) {
                Log.e("Partner", "The data URL couldn't be re-set to its original value.", ex2);
            }
            throw ex;
        }
    }

	/**
     * This method removes the field logoURL, saves this instance asynchronously and then deletes the logo file. 
     * 
     * In case of an exception while saving the value of logoURL will be reverted.
     * 
     * @param _callback Delivers the status of this operation
     * @return Task object
     */
    public AOMTask<Void> deleteLogoAsync(final AOMEmptyCallback _callback) {
        return deleteLogoAsync(_callback, Datastore.getOfflineUsageForClass(Partner.class));
    }
    
	/**
     * This method removes the field logoURL, saves this instance asynchronously and then deletes the logo file. 
     * 
     * In case of an exception while saving the value of logoURL will be reverted.
     * 
     * @param _callback Delivers the status of this operation
     * @param usePersistentStorage whether the persistent offline storage is used
     * @return Task object
     */
    public AOMTask<Void> deleteLogoAsync(final AOMEmptyCallback _callback, final boolean usePersistentStorage) {
        AOMEmptyCallback saveCB = new AOMEmptyCallback() {
            public void isDone(QuaveraRequestException ex){
                
            }
                
            public void isDone(boolean wasLoadedFromStorage, QuaveraRequestException ex){
                if(ex == null) {
                    Partner.this.data.remove("logoURL");

                    saveAsync(usePersistentStorage, new AOMEmptyCallback() {
                        public void isDone(QuaveraRequestException exception){
                                
                        }
                        
                        public void isDone(boolean wasLoadedFromStorage2, QuaveraRequestException exception){
                            if(_callback != null) {
                                _callback.isDone(wasLoadedFromStorage2, exception);
                            } 
                            else if(exception != null){
                                Log.e("Partner", "Exception was thrown: " + exception.getMessage(), exception);
                            }
                        }
                    });
                }
                else if (_callback != null) {
                    _callback.isDone(wasLoadedFromStorage, ex);
                }
            }
        };
        
        // Strips the ".img" suffix that getLogoResourceURL appends, which gives back the stored
        // logoURL. For example, stored "H" becomes "H.img" and then "H" again. This one value is
        // used both to restore the field and as the file href to delete. With no logo stored,
        // the callback hears so, as in loadLogoAsync.
        if (getLogoResourceURL() == null) {
            if (_callback != null) {
                _callback.isDone(false, new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200));
            }
            return null;
        }
        final String url = getLogoResourceURL().replace(".img", "");
        
        // The field is removed before saving so that the saved object no longer refers to the
        // logo. If the save fails, cb puts the field back.
        data.remove("logoURL");
        
        AOMEmptyCallback cb = new AOMEmptyCallback() {
            public void isDone(QuaveraRequestException exception){
                
            }
            
            public void isDone(boolean wasLoadedFromStorage, QuaveraRequestException exception){
                if(exception != null) {
                    try {
                        // Restores the value taken before the save. It has no ".img" suffix, which
                        // matches how logoURL is stored.
                        Partner.this.data.put("logoURL", url);
                    } catch (JSONException ex2) {
                        Log.e("Partner", "The data URL couldn't be re-set to its original value.", ex2);
                    }
                    
                    if(_callback != null) {
                        _callback.isDone(wasLoadedFromStorage, exception);
                    } 
                    else if(exception != null){
                        Log.e("Partner", "Exception was thrown: " + exception.getMessage(), exception);
                    }
                } 
                else {
                    // The file is deleted only after the save succeeded, so the saved object never
                    // points at a deleted file. A failed delete is passed to the callback, and
                    // logoURL stays removed.
                    QuaveraRequestException ex = null;
                    if(Datastore.getInstance().sendOffline("DELETE")){
                        Datastore.getInstance().getOfflineHandler().addTask("DELETE", url, true, true, usePersistentStorage);
                    }
                    else{
                        try {
                            Datastore.getInstance().deleteOnServer(url, true, usePersistentStorage);
                        } catch (QuaveraRequestException caught) {
                            ex = caught;
                        }
                    }
                    
                    if(_callback != null) {
                        _callback.isDone(wasLoadedFromStorage, ex);
                    }
                }
            }
        };
        // Only cb is handed to saveAsync. It decides whether to restore logoURL or to delete the
        // file.
        return saveAsync(false, usePersistentStorage, cb, null);
    }
    
    /**
     * This method appends the String '.img', the request parameters width, 
     * height, backgroundColorAsHex, alpha, format and the apiKey and system as URL-parameters
     * to the resource URL and returns it.
     * If attribute logoURL is <code>null</code>, the return value will be <code>null</code>.
     * 
     * @param width Width of the target image in pixels
     * @param height height of the target image in pixels
     * @param backgroundColorAsHex (optional) background color as string in Hex-Format (e.g. FF55AA)
     * @param alpha (optional) Alpha channel value for the background color
     * @param format (optional) format of the resulting image
     * @return the full logo URL with width and height parameters
     */
    public String getLogoURL(int width, int height, String backgroundColorAsHex, Double alpha, String format) {
        return getLogoURL(width, height, backgroundColorAsHex, alpha, format, true);
    }
    
    /**
     * This method appends the String '.img' and the request parameters width, 
     * height, backgroundColorAsHex, alpha and format to the resource URL and returns it.
     * If attribute logoURL is <code>null</code>, the return value will be <code>null</code>.
     * 
     * @param width Width of the target image in pixels
     * @param height height of the target image in pixels
     * @param backgroundColorAsHex (optional) background color as string in Hex-Format (e.g. FF55AA)
     * @param alpha (optional) Alpha channel value for the background color
     * @param format (optional) format of the resulting image
     * @param withApikeyAndSystem should the current apikey & system be appended as URL-parameters.
     * @return the full logo URL with width and height parameters
     */
    public String getLogoURL( int width, int height, String backgroundColorAsHex, Double alpha, String format, boolean withApikeyAndSystem ){
        StringBuffer sb = new StringBuffer();
        String imageURL = getLogoURL( withApikeyAndSystem );
        String s;
        // Null when logoURL is absent, so no size parameters are built for a missing logo.
        if(TextUtils.isEmpty(imageURL))
            s = null;
        else{
            sb.append(imageURL);
            // With apiKey and system appended, the URL already holds '?', so width continues with
            // '&'; otherwise width opens the query. For example, width 100 and height 50 with no
            // options and no apiKey give "H.img?width=100&height=50".
            if(withApikeyAndSystem) {
                sb.append("&width=");
            }
            else {
                sb.append("?width=");
            }
            sb.append(width);
            sb.append("&height=");
            sb.append(height);
            
            // Optional parameters are appended only when non-null, always in the order bgcolor,
            // alpha, format.
            if(backgroundColorAsHex != null) {
                sb.append("&bgcolor=");
                sb.append(backgroundColorAsHex);
            }
            
            if(alpha != null) {
                sb.append("&alpha=");
                // The Double is appended through its string form, so 0.5 gives "alpha=0.5" and 1
                // gives "alpha=1.0".
                sb.append(alpha);
            }
            
            if(format != null) {
                sb.append("&format=");
                sb.append(format);
            }
            
            s = sb.toString();
        }
        return s;
    }
    
    /**
     * This method loads the logo resource as byte-array. Use the method 
     * {@link com.quavera.frontend.ulf0main.Partner#getLogoURL(int, int, String, Double, String)} to
     * get the URL for this resource.
     * 
     * @param width Width of the target image in pixels
     * @param height height of the target image in pixels
     * @param backgroundColorAsHex (optional) background color as string in Hex-Format (e.g. FF55AA)
     * @param alpha (optional) Alpha channel value for the background color
     * @param format (optional) format of the resulting image
     * @return logo image byte-array
     * @throws QuaveraRequestException
     */
    public byte[] loadLogo(int width, int height, String backgroundColorAsHex, Double alpha, String format) throws QuaveraRequestException {
        return loadLogo(width, height, backgroundColorAsHex, alpha, format, Datastore.getOfflineUsageForClass(Partner.class));
    }
    
    /**
     * This method loads the logo resource as byte-array. Use the method 
     * {@link com.quavera.frontend.ulf0main.Partner#getLogoURL(int, int, String, Double, String)} to
     * get the URL for this resource.
     * 
     * @param width Width of the target image in pixels
     * @param height height of the target image in pixels
     * @param backgroundColorAsHex (optional) background color as string in Hex-Format (e.g. FF55AA)
     * @param alpha (optional) Alpha channel value for the background color
     * @param format (optional) format of the resulting image
     * @param usePersistentStorage whether the persistent offline storage is used
     * @return logo image byte-array
     * @throws QuaveraRequestException
     */
    public byte[] loadLogo(int width, int height, String backgroundColorAsHex, Double alpha, String format, boolean usePersistentStorage) throws QuaveraRequestException {
        // Built without apiKey and system, like the URL the unsized loadLogo gets from
        // getLogoResourceURL.
        String resUrl = getLogoURL(width, height, backgroundColorAsHex, alpha, format, false);

        if (TextUtils.isEmpty(resUrl)) {
            throw new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200);
        }
        
        return Datastore.getInstance().loadResource(resUrl, true, false, usePersistentStorage);
    }
    
    /**
     * This method loads the logo resource as byte-array asynchronously. Use the method
     * {@link com.quavera.frontend.ulf0main.Partner#getLogoURL(int, int, String, Double, String)} to get the
     * URL for this resource.
     * 
     * @param width Width of the target image in pixels
     * @param height height of the target image in pixels
     * @param backgroundColorAsHex (optional) background color as string in Hex-Format (e.g. FF55AA)
     * @param alpha (optional) Alpha channel value for the background color
     * @param format (optional) format of the resulting image
     * @param _callback Providing the logo data
     * @return Task object
     */
    public AOMTask<byte[]> loadLogoAsync(int width, int height, String backgroundColorAsHex, Double alpha, String format, final AOMCallback<byte[]> _callback) {
        return loadLogoAsync(width, height, backgroundColorAsHex, alpha, format, _callback, Datastore.getOfflineUsageForClass(Partner.class));
    }
    
    /**
     * This method loads the logo resource as byte-array asynchronously. Use the method
     * {@link com.quavera.frontend.ulf0main.Partner#getLogoURL(int, int, String, Double, String)} to get the
     * URL for this resource.
     * 
     * @param width Width of the target image in pixels
     * @param height height of the target image in pixels
     * @param backgroundColorAsHex (optional) background color as string in Hex-Format (e.g. FF55AA)
     * @param alpha (optional) Alpha channel value for the background color
     * @param format (optional) format of the resulting image
     * @param _callback Providing the logo data
     * @param usePersistentStorage whether the persistent offline storage is used
     * @return Task object
     */
    public AOMTask<byte[]> loadLogoAsync(int width, int height, String backgroundColorAsHex, Double alpha, String format, final AOMCallback<byte[]> _callback, boolean usePersistentStorage) {
        String resUrl = getLogoURL(width, height, backgroundColorAsHex, alpha, format, false);

        AOMTask<byte[]> task = null;
        
        if (TextUtils.isEmpty(resUrl)) {
            if(_callback != null) {
                _callback.isDone(null, false, new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200));
            }
        } else {
            task = Datastore.getInstance().loadResourceAsync(resUrl, true, usePersistentStorage, _callback);
        }
        return task;
    }
    
	/**
     * Accesses the List-value of the data.openingHours.
     * @return the List of the data.openingHours.
     */
    public List getOpeningHours() {
        // A missing key gives an empty list, never null.
        List retList = new ArrayList();
        if (data.has("openingHours")) {
            JSONArray array = data.optJSONArray( "openingHours" );
            
            try {
                retList = JsonHelper.fromJSONArray( array );
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return retList;
    }
    
    /**
     * Sets the List-value of the data.openingHours.
     * @param openingHours the List of the data.openingHours.
     */
    public void setOpeningHours(List openingHours) {
        try{
            // Replaces the whole array, which is built from the given list's elements at this
            // point.
            data.put( "openingHours", new JSONArray( openingHours ) );
        }catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
	/**
     * Accesses the data.
     * @return the data contained by the field phoneNumber.
     */
    public String getPhoneNumber() {
        return data.optString( "phoneNumber" );
    }

    /**
     * Sets a value for the field phoneNumber in the data object.
     * @param phoneNumber value to set
     */
    public void setPhoneNumber(String phoneNumber) {
        try{
            data.put( "phoneNumber", phoneNumber );
        }catch(JSONException e){
            throw new RuntimeException(e);
        }
    }
	/**
     * Accesses the data.
     * @return the data contained by the field station.
     */
    public Long getStation() {
        // A missing or non-numeric value reads as 0, never null.
        return data.optLong( "station" );
    }

    /**
     * Sets a value for the field station in the data object.
     * @param station value to set
     */
    public void setStation(Long station) {
        try{
            data.put( "station", station );
        }catch(JSONException e){
            throw new RuntimeException(e);
        }
    }
	/**
     * Accesses the data.
     * @return the data contained by the field street.
     */
    public String getStreet() {
        return data.optString( "street" );
    }

    /**
     * Sets a value for the field street in the data object.
     * @param street value to set
     */
    public void setStreet(String street) {
        try{
            data.put( "street", street );
        }catch(JSONException e){
            throw new RuntimeException(e);
        }
    }
	/**
     * Accesses the data.
     * @return the data contained by the field title.
     */
    public String getTitle() {
        return data.optString( "title" );
    }

    /**
     * Sets a value for the field title in the data object.
     * @param title value to set
     */
    public void setTitle(String title) {
        try{
            data.put( "title", title );
        }catch(JSONException e){
            throw new RuntimeException(e);
        }
    }
	/**
     * Accesses the data.
     * @return the data contained by the field zipcode.
     */
    public Long getZipcode() {
        // A missing or non-numeric value reads as 0, never null.
        return data.optLong( "zipcode" );
    }

    /**
     * Sets a value for the field zipcode in the data object.
     * @param zipcode value to set
     */
    public void setZipcode(Long zipcode) {
        try{
            data.put( "zipcode", zipcode );
        }catch(JSONException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the URL part 'apiKey=...&system=...', starting either with an '&' or '?'.
     * 
     * @param isParamListStart true if this is the first parameter in the URL
     * @return the URL part as String
     */
    private String getApiKeyAndSystemAsUrlParams(boolean isParamListStart) {
        StringBuffer sb = new StringBuffer();
        String startChar;
        if(isParamListStart) {
            startChar = "?";
        } else {
            startChar = "&";
        }
        
        // getLogoURL passes true, so these are always the first parameters and start with '?'.
        sb.append(startChar).append("apiKey=");
        // If no apiKey is configured, the IllegalStateException is caught and a fixed placeholder
        // is written instead, so a string is still returned.
        try {
            sb.append(Datastore.getInstance().getConfiguredApiKey());
        } catch (IllegalStateException ex) {
            sb.append("YOUR_API_KEY");
        }
        sb.append("&system=");
        // If Datastore has no configured system, the object's own system is used.
        try {
            sb.append(Datastore.getInstance().getConfiguredSystem());
        } catch (IllegalStateException ex) {
            sb.append(getSystem());
        }
        return sb.toString();
    }
    
    /**
     * Deletes the objects of this class that have been saved to offline storage.
     * 
     * @param query query to filter the objects that should be deleted, can be null to delete all 
     * objects of this class
     * @return number of deleted objects
     */
    public static int deleteAllFromStorage(String query){
        return deleteAllFromStorage(false, query);
    }
    
    /**
     * Deletes the objects of this class that have been saved to offline storage with referenced hrefs.
     * 
     * @param query query to filter the objects that should be deleted, can be null to delete all 
     * objects of this class
     * @return number of deleted objects
     */
    public static int deleteAllFromStorageWithReferencedHrefs(String query){
        return deleteAllFromStorage(true, query);
    }
    
    /**
     * Deletes the objects of this class that have been saved to offline storage.
     * 
     * @param withReferencedHrefs whether the collection was loaded with referenced hrefs
     * @param query query to filter the objects that should be deleted, can be null to delete all 
     * objects of this class
     * @return number of deleted objects
     */
    private static int deleteAllFromStorage(boolean withReferencedHrefs, String query){
        Partner o = new Partner();
        // The href is built from the flag and the query, so deleting needs the same values the
        // collection was loaded with.
        String collectionHref = Datastore.getInstance().createModelHrefWithParams( 
                o.getModuleName(), o.getSimpleName(), withReferencedHrefs, query);
        return Datastore.getInstance().deleteCollectionFromStorage(collectionHref);
    }
}
