package com.quavera.frontend.mandrill;

import android.text.TextUtils;
import android.util.Log;

import com.quavera.frontend.AbstractClientDataModel;
import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.callbacks.AOMEmptyCallback;
import com.quavera.frontend.helper.AOMTask;
import com.quavera.frontend.helper.JsonHelper;
import com.quavera.frontend.helper.ModelHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Client model of the Mandrill module's Message class. Scalar attributes live in the inherited
 * data JSON object. Each reference collection keeps its server link under a "...Href" key in data
 * and a local cache in one of the list fields below.
 */
public class Message extends AbstractClientDataModel {

    private List<Attachment> attachments = new ArrayList<Attachment>();
    private List<MergeVariable> globalMergeVars = new ArrayList<MergeVariable>();
    private List<MandrillImage> images = new ArrayList<MandrillImage>();
    private List<RecipientMergeVariables> mergeVars = new ArrayList<RecipientMergeVariables>();
    private List<RecipientMetaData> recipientMetaData = new ArrayList<RecipientMetaData>();
    private List<Recipient> recipients = new ArrayList<Recipient>();
    private List<TemplateContent> templateContent = new ArrayList<TemplateContent>();

    @Override
    public String getSimpleName() {
        return "Message";
    }

    @Override
    public String getModuleName() {
        return "Mandrill";
    }

    /**
     * returns the Messages matching the query parameter, using the offline usage configured for this class.<br>
     * This method fetches the data synchronously.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return a list of all Messages matching the query
     * @throws QuaveraRequestException
     */
    public static final List<Message> getMessages(String query) throws QuaveraRequestException {
        // Uses the offline setting configured for the Message class; the overload lets the caller
        // choose.
        return getMessages(query, Datastore.getOfflineUsageForClass(Message.class));
    }

    /**
     * returns the Messages matching the query parameter.<br>
     * This method fetches the data synchronously.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return a list of all Messages matching the query
     * @throws QuaveraRequestException
     */
    public static final List<Message> getMessages(String query, boolean usePersistentStorage) throws QuaveraRequestException {
        // A throwaway instance supplies module and class name, because getModuleName() and
        // getSimpleName() are instance methods.
        final Message model = new Message();
        // The first boolean is false here and true in getMessagesWithReferencedHrefs; that is the
        // only difference between the two.
        return Datastore.getInstance().loadFromServer(model.getModuleName(), model.getSimpleName(), Message.class, query, false, false,
                usePersistentStorage);
    }

    /**
     * returns asynchronously the Messages matching the query parameter, using the offline usage configured for this class.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param callback receives a list of all Messages matching the query
     * @return the AOMTask of the request
     */
    public static AOMTask<List<Message>> getMessagesAsync(String query, AOMCallback<List<Message>> callback) {
        return getMessagesAsync(query, callback, Datastore.getOfflineUsageForClass(Message.class));
    }

    /**
     * returns asynchronously the Messages matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param callback receives a list of all Messages matching the query
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request
     */
    public static AOMTask<List<Message>> getMessagesAsync(String query, AOMCallback<List<Message>> callback, boolean usePersistentStorage) {
        final Message model = new Message();
        return Datastore.getInstance().loadFromServerAsync(model.getModuleName(), model.getSimpleName(), Message.class, query, false, false,
                usePersistentStorage, callback);
    }

    /**
     * returns the Messages matching the query parameter together with the hrefs of their references, using the offline usage configured for this class.<br>
     * This method fetches the data synchronously.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return a list of all Messages matching the query
     * @throws QuaveraRequestException
     */
    public static final List<Message> getMessagesWithReferencedHrefs(String query) throws QuaveraRequestException {
        return getMessagesWithReferencedHrefs(query, Datastore.getOfflineUsageForClass(Message.class));
    }

    /**
     * returns the Messages matching the query parameter together with the hrefs of their references.<br>
     * This method fetches the data synchronously.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return a list of all Messages matching the query
     * @throws QuaveraRequestException
     */
    public static final List<Message> getMessagesWithReferencedHrefs(String query, boolean usePersistentStorage) throws QuaveraRequestException {
        final Message model = new Message();
        // true also fetches the hrefs of referenced objects.
        return Datastore.getInstance().loadFromServer(model.getModuleName(), model.getSimpleName(), Message.class, query, true, false,
                usePersistentStorage);
    }

    /**
     * returns asynchronously the Messages matching the query parameter together with the hrefs of their references,
     * using the offline usage configured for this class.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param callback receives a list of all Messages matching the query
     * @return the AOMTask of the request
     */
    public static AOMTask<List<Message>> getMessagesWithReferencedHrefsAsync(String query, AOMCallback<List<Message>> callback) {
        return getMessagesWithReferencedHrefsAsync(query, Datastore.getOfflineUsageForClass(Message.class), callback);
    }

    /**
     * returns asynchronously the Messages matching the query parameter together with the hrefs of their references.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @param callback receives a list of all Messages matching the query
     * @return the AOMTask of the request
     */
    public static AOMTask<List<Message>> getMessagesWithReferencedHrefsAsync(String query, boolean usePersistentStorage,
            AOMCallback<List<Message>> callback) {
        // Note the parameter order: the boolean comes before the callback here, but after it in
        // getMessagesAsync.
        final Message model = new Message();
        return Datastore.getInstance().loadFromServerAsync(model.getModuleName(), model.getSimpleName(), Message.class, query, true, false,
                usePersistentStorage, callback);
    }

    /**
     * Returns the number of all Messages matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the number of all Messages matching the query parameter.
     * @throws QuaveraRequestException
     */
    public static final long getMessagesCount(String query) throws QuaveraRequestException {
        final Message model = new Message();
        // Count URL is the class collection href plus "/count".
        String countHref = Datastore.getInstance().createModelHref(model.getModuleName(), model.getSimpleName()) + "/count";
        return Datastore.getInstance().countFromServer(countHref, Message.class, query, false, false);
    }

    /**
     * Returns asynchronously the number of all Messages matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param callback receives the number of matching Messages
     * @return the AOMTask of the request
     */
    public static AOMTask<Long> getMessagesCountAsync(String query, AOMCallback<Long> callback) {
        final Message model = new Message();
        String countHref = Datastore.getInstance().createModelHref(model.getModuleName(), model.getSimpleName()) + "/count";
        return Datastore.getInstance().countFromServerAsync(countHref, Message.class, query, false, callback);
    }

    /**
     * returns the attached Attachments matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the attached Attachments matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public List<Attachment> loadAttachments(String query) throws QuaveraRequestException {
        return loadAttachments(Attachment.class, query);
    }

    /**
     * returns the attached Attachments matching the query parameter, using the offline usage configured for the reference class.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the attached Attachments matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public <T extends Attachment> List<T> loadAttachments(Class<T> referenceClass, String query) throws QuaveraRequestException {
        return loadAttachments(referenceClass, query, Datastore.getOfflineUsageForClass(referenceClass));
    }

    /**
     * returns the attached Attachments matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the attached Attachments matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public List<Attachment> loadAttachments(String query, boolean usePersistentStorage) throws QuaveraRequestException {
        return loadAttachments(Attachment.class, query, usePersistentStorage);
    }

    /**
     * returns the attached Attachments matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the attached Attachments matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public <T extends Attachment> List<T> loadAttachments(Class<T> referenceClass, String query, boolean usePersistentStorage)
            throws QuaveraRequestException {
        String refUrl = data.optString("attachmentsHref");
        // Fails before any request, and leaves the cache unchanged, when data has no
        // attachmentsHref.
        if (TextUtils.isEmpty(refUrl)) {
            throw new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200);
        }
        List<T> result = Datastore.getInstance().loadFromServer(refUrl, referenceClass, query, false, true, false, usePersistentStorage);
        // Makes the cache the very list returned to the caller. Later async loads, posts and
        // removes of attachments then change that caller's list, and lists obtained earlier from
        // getAttachments() stop being updated. The cast goes through the raw List because List<T>
        // is not assignable to List<Attachment>, even though T extends Attachment.
        attachments = (List<Attachment>) (List) result;
        return result;
    }

    /**
     * this list is only up to date after one of the load or post methods for Attachments has finished.
     * 
     * @return a list of all attached Attachments.
     */
    public List<Attachment> getAttachments() {
        // Returns the cache itself, not a copy. Changes made by the caller alter it, and which
        // list object this is depends on the last synchronous load.
        return attachments;
    }

    /**
     * Returns the number of all attached Attachments matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the number of all attached Attachments matching the query parameter.
     * @throws QuaveraRequestException
     */
    public final long getAttachmentsCount(String query) throws QuaveraRequestException {
        // getHref() is concatenated unchecked, e.g. "<href>/attachments/count". The Message needs
        // an href, and the path does not use attachmentsHref.
        String countHref = getHref() + "/attachments/count";
        return Datastore.getInstance().countFromServer(countHref, Attachment.class, query, false, false);
    }

    /**
     * Returns asynchronously the number of all attached Attachments matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param callback receives the number of matching Attachments
     * @return the AOMTask of the request
     */
    public AOMTask<Long> getAttachmentsCountAsync(String query, AOMCallback<Long> callback) {
        String countHref = getHref() + "/attachments/count";
        return Datastore.getInstance().countFromServerAsync(countHref, Attachment.class, query, false, callback);
    }

    /**
     * fetches asynchronously the attached Attachments matching the query and sets the list returned by {@link Message#getAttachments()}.<br>
     * The offline usage configured for the Attachment class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param callback called when the loading has finished
     * @deprecated use the other methods
     */
    @Deprecated
    public void loadAttachmentsAsync(String query, final AOMEmptyCallback callback) {
        // Adapter from the empty callback to the list callback. The loaded list reaches the caller
        // only through getAttachments().
        AOMCallback<List<Attachment>> cb = new AOMCallback<List<Attachment>>() {

            // Left empty; all handling is in the overload that also receives
            // isRetrievedFromStorage.
            @Override
            public void isDone(List<Attachment> result, QuaveraRequestException exception) {
                //not needed
            }

            @Override
            public void isDone(List<Attachment> result, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                if (e == null) {
                    attachments.clear();
                    attachments.addAll(result);
                }
                if (callback != null) {
                    callback.isDone(isRetrievedFromStorage, e);
                } else if (e != null) {
                    Log.e("Message", "Error occurred: " + e.getMessage(), e);
                }

            }
        };
        // Delegates to the two-argument async load, so the Attachment class' offline setting
        // applies.
        loadAttachmentsAsync(query, cb);

    }

    /**
     * fetches asynchronously the attached Attachments matching the query parameter.<br>
     * The offline usage configured for the Attachment class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public AOMTask<List<Attachment>> loadAttachmentsAsync(String query, AOMCallback<List<Attachment>> callback) {
        return loadAttachmentsAsync(Attachment.class, query, callback);
    }

    /**
     * fetches asynchronously the attached Attachments matching the query parameter.<br>
     * The offline usage configured for the reference class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public <T extends Attachment> AOMTask<List<T>> loadAttachmentsAsync(Class<T> referenceClass, String query, AOMCallback<List<T>> callback) {
        return loadAttachmentsAsync(referenceClass, query, callback, Datastore.getOfflineUsageForClass(referenceClass));
    }

    /**
     * fetches asynchronously the attached Attachments matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public AOMTask<List<Attachment>> loadAttachmentsAsync(String query, AOMCallback<List<Attachment>> callback, boolean usePersistentStorage) {
        return loadAttachmentsAsync(Attachment.class, query, callback, usePersistentStorage);
    }

    /**
     * fetches asynchronously the attached Attachments matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public <T extends Attachment> AOMTask<List<T>> loadAttachmentsAsync(Class<T> referenceClass, String query, final AOMCallback<List<T>> callback,
            boolean usePersistentStorage) {
        AOMTask<List<T>> task = null;
        String refUrl = data.optString("attachmentsHref");
        // Without attachmentsHref no request is made. The error reaches the callback synchronously
        // on the calling thread, or the log if there is no callback, and null is returned.
        if (TextUtils.isEmpty(refUrl)) {
            if (callback != null) {
                callback.isDone(null, false, new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200));
            } else {
                Log.e("Message", "Error occurred: " + com.quavera.frontend.Status.ATTACHED_HREF_MISSING.getReasonPhrase());
            }
        } else {
            // Wraps the caller's callback so the cache is refreshed before the caller is notified.
            AOMCallback<List<T>> cb = new AOMCallback<List<T>>() {

                @Override
                public void isDone(List<T> result, QuaveraRequestException exception) {
                    //not needed
                }

                @Override
                public void isDone(List<T> result, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    // Refills the cache in place rather than swapping it, so a list obtained from
                    // getAttachments() sees the new content. That includes a list returned by an
                    // earlier synchronous load. On error the cache is left as it was.
                    if (e == null) {
                        attachments.clear();
                        attachments.addAll(result);
                    }
                    // The caller receives result as delivered, also alongside an error. Without a
                    // callback, only errors are logged.
                    if (callback != null) {
                        callback.isDone(result, isRetrievedFromStorage, e);
                    } else if (e != null) {
                        Log.e("Message", "Error occurred: " + e.getMessage(), e);
                    }

                }
            };
            task = Datastore.getInstance().loadFromServerAsync(refUrl, referenceClass, query, false, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * adds a reference to the given Attachment to the current object, using the offline usage configured for the Attachment class.<br>
     * If the referenced object was not saved before, an exception is thrown.
     * 
     * @param refData the new referenced object
     * @return the href of the referenced object
     * @throws QuaveraRequestException 
     */
    public String postAttachments(Attachment refData) throws QuaveraRequestException {
        return postAttachments(refData, Datastore.getOfflineUsageForClass(Attachment.class));
    }

    /**
     * adds a reference to the given Attachment to the current object.<br>
     * If the referenced object was not saved before, an exception is thrown.
     * 
     * @param refData the new referenced object
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the href of the referenced object
     * @throws QuaveraRequestException 
     */
    public String postAttachments(Attachment refData, boolean usePersistentStorage) throws QuaveraRequestException {
        String href = refData.getHref();
        // Checked before anything is queued or sent, so an unsaved reference causes no request.
        if (TextUtils.isEmpty(href)) {
            throw new QuaveraRequestException(com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201);
        }

        String refHref;
        // sendOffline decides per HTTP method whether the request is queued by the offline handler
        // or sent now. Either branch sets refHref, which gates the cache update below.
        if (Datastore.getInstance().sendOffline("POST")) {
            refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "attachments", true,
                    usePersistentStorage);
        } else {
            refHref = Datastore.getInstance().postOnServer(data.optString("attachmentsHref"), refData, true, usePersistentStorage);
        }

        // Adds to the cache only when an href came back and the list holds no entry for it yet, so
        // posting the same reference twice adds one entry.
        if (!TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(attachments, refHref)) {
            attachments.add(refData);
        }
        // Returns the href refData already had, not refHref.
        return href;
    }

    /**
     * adds asynchronously a reference to the given Attachment to the current object.<br>
     * If the referenced object was not saved before, the callback receives an exception.
     * @deprecated use the other methods
     * @param refData the new referenced object
     * @param callback called when the reference was added or an error occurred
     */
    @Deprecated
    public void postAttachmentsAsync(final Attachment refData, final AOMEmptyCallback callback) {
        // Adapts the empty callback to the String variant. The returned href is dropped, and only
        // isRetrievedFromStorage and the error are passed on.
        AOMCallback<String> cb = new AOMCallback<String>() {

            @Override
            public void isDone(String result, QuaveraRequestException exception) {
                //not needed
            }

            @Override
            public void isDone(String refHref, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                if (e == null && !TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(attachments, refHref)) {
                    attachments.add(refData);
                }
                if (callback != null) {
                    callback.isDone(isRetrievedFromStorage, e);
                } else if (e != null) {
                    Log.e("Message", "Exception was thrown: " + e.getMessage(), e);
                } else {
                    Log.e("Message", "Exception was thrown during posting the reference to the object.");
                }
            }
        };

        // Delegates to the two-argument async post, so the Message class' offline setting applies.
        postAttachmentsAsync(refData, cb);
    }

    /**
     * adds asynchronously a reference to the given Attachment to the current object, using the offline usage configured for the Message class.
     * 
     * @param refData the new referenced object
     * @param callback receives the href of the reference or an error
     * @return the AOMTask of the request, or null if no request to the server was made
     */
    public AOMTask<String> postAttachmentsAsync(Attachment refData, AOMCallback<String> callback) {
        // Uses the offline setting of this Message's class, whereas postAttachments(Attachment)
        // uses the setting of the Attachment class.
        return postAttachmentsAsync(refData, callback, Datastore.getOfflineUsageForClass(getClass()));
    }

    /**
     * adds asynchronously a reference to the given Attachment to the current object.
     * 
     * @param refData the new referenced object
     * @param callback receives the href of the reference or an error
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if no request to the server was made
     */
    public AOMTask<String> postAttachmentsAsync(final Attachment refData, final AOMCallback<String> callback, boolean usePersistentStorage) {
        AOMTask<String> task = null;
        String href = refData.getHref();
        // An unsaved reference is reported to the callback, or logged if there is none, on the
        // calling thread. Nothing is queued or sent, and null is returned.
        if (TextUtils.isEmpty(href)) {
            if (callback != null) {
                callback.isDone(null, false, new QuaveraRequestException(com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201));
            } else {
                Log.e("Message", "Error occurred: " + com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING.getReasonPhrase());
            }
        } else if (Datastore.getInstance().sendOffline("POST")) {
            // When POSTs are sent offline, the reference is only queued under this Message's href
            // with the attribute name "attachments". The cache is updated at once and the callback
            // is told of success with isRetrievedFromStorage false. No task exists, so null is
            // returned.
            String refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "attachments",
                    true, usePersistentStorage);
            // Avoids a second cache entry when the list already holds one for refHref.
            if (!ModelHelper.containsHref(attachments, refHref)) {
                attachments.add(refData);
            }
            // Called on the calling thread before this method returns.
            if (callback != null) {
                callback.isDone(refHref, false, null);
            }
        } else {

            // Online path: the cache changes only after the server answered without error and gave
            // a non-empty href, and before the caller's callback runs.
            AOMCallback<String> cb = new AOMCallback<String>() {

                @Override
                public void isDone(String result, QuaveraRequestException exception) {
                    //not needed
                }

                @Override
                public void isDone(String refHref, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    if (e == null && !TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(attachments, refHref)) {
                        attachments.add(refData);
                    }
                    if (callback != null) {
                        callback.isDone(refHref, isRetrievedFromStorage, e);
                    } else if (e != null) {
                        Log.e("Message", "Exception was thrown: " + e.getMessage(), e);
                    } else {
                        Log.e("Message", "Exception was thrown during posting the object.");
                    }
                }
            };
            // The POST goes to the attachmentsHref stored in data; this is the only branch that
            // returns a task.
            task = Datastore.getInstance().postOnServerAsync(data.optString("attachmentsHref"), refData, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * removes the reference to the given Attachment from the current object, using the offline usage configured for the Attachment class.
     * @param refData the specific Attachment
     * @throws QuaveraRequestException 
     */
    public void removeAttachments(Attachment refData) throws QuaveraRequestException {
        removeAttachments(refData, Datastore.getOfflineUsageForClass(Attachment.class));
    }

    /**
     * removes the reference to the given Attachment from the current object.
     * @param refData the specific Attachment
     * @param usePersistentStorage whether the persistent storage should be used.
     * @throws QuaveraRequestException 
     */
    public void removeAttachments(Attachment refData, boolean usePersistentStorage) throws QuaveraRequestException {
        // The id is the last path segment of the reference's href, e.g. ".../Attachment/42" gives
        // "42". An href without "/" is used whole. refData must carry an href, since a null one
        // throws NullPointerException here; there is no empty check as in the post methods.
        String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
        if (Datastore.getInstance().sendOffline("DELETE")) {
            Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "attachments", true,
                    usePersistentStorage);
        } else {
            Datastore.getInstance().deleteOnServer(data.optString("attachmentsHref") + "/" + id, true, usePersistentStorage);
        }
        // Reached only when queueing or the delete did not throw, so a failed request leaves the
        // cache unchanged. List.remove drops only the first entry equal to refData.
        attachments.remove(refData);
    }

    /**
     * removes asynchronously the reference to the given Attachment from the current object, using the offline usage configured for the Attachment class.
     * 
     * @param refData the specific Attachment
     * @param callback called when the reference was removed or an error occurred; on error the reference is kept in the local list.
     * @return the AOMTask of the request, or null if the task was queued offline
     */
    public AOMTask<Void> removeAttachmentsAsync(final Attachment refData, final AOMEmptyCallback callback) {
        return removeAttachmentsAsync(refData, callback, Datastore.getOfflineUsageForClass(Attachment.class));
    }

    /**
     * removes asynchronously the reference to the given Attachment from the current object.
     * 
     * @param refData the specific Attachment
     * @param callback called when the reference was removed or an error occurred; on error the reference is kept in the local list.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the task was queued offline
     */
    public AOMTask<Void> removeAttachmentsAsync(final Attachment refData, final AOMEmptyCallback callback, boolean usePersistentStorage) {
        AOMTask<Void> task = null;
        // Same id rule as removeAttachments: the last segment of refData's href, e.g.
        // ".../Attachment/42" gives "42". A null href throws NullPointerException before anything
        // is queued or sent.
        String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
        // When DELETEs are sent offline, the removal is queued, the cache is updated and the
        // callback is told of success at once with isRetrievedFromStorage false. Null is returned.
        if (Datastore.getInstance().sendOffline("DELETE")) {
            Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "attachments", true,
                    usePersistentStorage);
            attachments.remove(refData);
            if (callback != null) {
                callback.isDone(false, null);
            }
        } else {
            AOMEmptyCallback cb = new AOMEmptyCallback() {

                @Override
                public void isDone(QuaveraRequestException e) {
                    //not needed
                }

                @Override
                public void isDone(boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    // The cache loses the entry only after a successful delete.
                    if (e == null) {
                        attachments.remove(refData);
                    }
                    // Errors are passed to the callback but, unlike in the load and post paths,
                    // are not logged when there is no callback.
                    if (callback != null) {
                        callback.isDone(isRetrievedFromStorage, e);
                    }
                }
            };
            // Deletes the entry by id under attachmentsHref, e.g. "<attachmentsHref>/42".
            task = Datastore.getInstance().deleteOnServerAsync(data.optString("attachmentsHref") + "/" + id, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * removes all stored referenced Attachments of the current object from the persistent storage.
     * 
     * @param query the query the stored collection was fetched with.
     * @return the number of deleted entries
     */
    public int deleteAttachmentsFromStorage(String query) {
        // optString gives "" when the key is absent, so a Message without attachmentsHref builds a
        // key that starts with "?" and matches no reference collection.
        String refUrl = data.optString("attachmentsHref");
        StringBuilder sb = new StringBuilder(refUrl);
        // The storage key is the collection href plus a query string with
        // withReferencedHrefs=false. It must match the key of the stored collection, e.g. query
        // "x" gives "<attachmentsHref>?withReferencedHrefs=false&q=x".
        sb.append("?withReferencedHrefs=false&q=");
        // Without this check, append(null) would add the text "null" to the key. A null query
        // therefore yields the same key as an empty one, ending in "q=".
        if (query != null) {
            sb.append(query);
        }

        String fullUrl = sb.toString();
        return Datastore.getInstance().deleteCollectionFromStorage(fullUrl);
    }

    public String getBccAddress() {
        // optString returns "" rather than null when the key is absent.
        return data.optString("bccAddress");
    }

    public void setBccAddress(String bccAddress) {
        // org.json's put declares JSONException, which is rethrown unchecked. Passing null removes
        // the key, after which getBccAddress() returns "".
        try {
            data.put("bccAddress", bccAddress);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public String getFromEmail() {
        return data.optString("fromEmail");
    }

    public void setFromEmail(String fromEmail) {
        // Same pattern as setBccAddress: null removes the key.
        try {
            data.put("fromEmail", fromEmail);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public String getFromName() {
        return data.optString("fromName");
    }

    public void setFromName(String fromName) {
        try {
            data.put("fromName", fromName);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * returns the attached MergeVariables matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the attached MergeVariables matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public List<MergeVariable> loadGlobalMergeVars(String query) throws QuaveraRequestException {
        return loadGlobalMergeVars(MergeVariable.class, query);
    }

    /**
     * returns the attached MergeVariables matching the query parameter, using the offline usage configured for the reference class.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the attached MergeVariables matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public <T extends MergeVariable> List<T> loadGlobalMergeVars(Class<T> referenceClass, String query) throws QuaveraRequestException {
        return loadGlobalMergeVars(referenceClass, query, Datastore.getOfflineUsageForClass(referenceClass));
    }

    /**
     * returns the attached MergeVariables matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the attached MergeVariables matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public List<MergeVariable> loadGlobalMergeVars(String query, boolean usePersistentStorage) throws QuaveraRequestException {
        return loadGlobalMergeVars(MergeVariable.class, query, usePersistentStorage);
    }

    /**
     * returns the attached MergeVariables matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the attached MergeVariables matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public <T extends MergeVariable> List<T> loadGlobalMergeVars(Class<T> referenceClass, String query, boolean usePersistentStorage)
            throws QuaveraRequestException {
        String refUrl = data.optString("globalMergeVarsHref");
        // Fails before any request when data has no globalMergeVarsHref.
        if (TextUtils.isEmpty(refUrl)) {
            throw new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200);
        }
        List<T> result = Datastore.getInstance().loadFromServer(refUrl, referenceClass, query, false, true, false, usePersistentStorage);
        // Makes the cache the very list returned to the caller, so later async operations on
        // global merge vars change that list. Lists obtained earlier from getGlobalMergeVars()
        // stop being updated. The raw-List cast is needed for the same generic reason as in
        // loadAttachments.
        globalMergeVars = (List<MergeVariable>) (List) result;
        return result;
    }

    /**
     * this list is only up to date after one of the load or post methods for global merge vars has finished.
     * 
     * @return a list of all attached MergeVariables.
     */
    public List<MergeVariable> getGlobalMergeVars() {
        return globalMergeVars;
    }

    /**
     * Returns the number of all attached MergeVariables matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the number of all attached MergeVariables matching the query parameter.
     * @throws QuaveraRequestException
     */
    public final long getGlobalMergeVarsCount(String query) throws QuaveraRequestException {
        // Built from this Message's href, e.g. "<href>/globalMergeVars/count".
        String countHref = getHref() + "/globalMergeVars/count";
        return Datastore.getInstance().countFromServer(countHref, MergeVariable.class, query, false, false);
    }

    /**
     * Returns asynchronously the number of all attached MergeVariables matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param listAOMCallback receives the number of matching MergeVariables
     * @return the AOMTask of the request
     */
    public AOMTask<Long> getGlobalMergeVarsCountAsync(String query, AOMCallback<Long> listAOMCallback) {
        String countHref = getHref() + "/globalMergeVars/count";
        return Datastore.getInstance().countFromServerAsync(countHref, MergeVariable.class, query, false, listAOMCallback);
    }

    /**
     * fetches asynchronously the attached MergeVariables matching the query and sets the list returned by {@link Message#getGlobalMergeVars()}.<br>
     * The offline usage configured for the MergeVariable class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param callback called when the loading has finished
     * @deprecated use the other methods
     */
    @Deprecated
    public void loadGlobalMergeVarsAsync(String query, final AOMEmptyCallback callback) {
        // Adapter to the list callback. The result is visible only through getGlobalMergeVars().
        AOMCallback<List<MergeVariable>> cb = new AOMCallback<List<MergeVariable>>() {

            @Override
            public void isDone(List<MergeVariable> result, QuaveraRequestException exception) {
                //not needed
            }

            @Override
            public void isDone(List<MergeVariable> result, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                if (e == null) {
                    globalMergeVars.clear();
                    globalMergeVars.addAll(result);
                }
                if (callback != null) {
                    callback.isDone(isRetrievedFromStorage, e);
                } else if (e != null) {
                    Log.e("Message", "Error occurred: " + e.getMessage(), e);
                }

            }
        };
        loadGlobalMergeVarsAsync(query, cb);

    }

    /**
     * fetches asynchronously the attached MergeVariables matching the query parameter.<br>
     * The offline usage configured for the MergeVariable class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public AOMTask<List<MergeVariable>> loadGlobalMergeVarsAsync(String query, AOMCallback<List<MergeVariable>> callback) {
        return loadGlobalMergeVarsAsync(MergeVariable.class, query, callback);
    }

    /**
     * fetches asynchronously the attached MergeVariables matching the query parameter.<br>
     * The offline usage configured for the reference class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public <T extends MergeVariable> AOMTask<List<T>> loadGlobalMergeVarsAsync(Class<T> referenceClass, String query, AOMCallback<List<T>> callback) {
        return loadGlobalMergeVarsAsync(referenceClass, query, callback, Datastore.getOfflineUsageForClass(referenceClass));
    }

    /**
     * fetches asynchronously the attached MergeVariables matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public AOMTask<List<MergeVariable>> loadGlobalMergeVarsAsync(String query, AOMCallback<List<MergeVariable>> callback, boolean usePersistentStorage) {
        return loadGlobalMergeVarsAsync(MergeVariable.class, query, callback, usePersistentStorage);
    }

    /**
     * fetches asynchronously the attached MergeVariables matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public <T extends MergeVariable> AOMTask<List<T>> loadGlobalMergeVarsAsync(Class<T> referenceClass, String query, final AOMCallback<List<T>> callback,
            boolean usePersistentStorage) {
        AOMTask<List<T>> task = null;
        String refUrl = data.optString("globalMergeVarsHref");
        // Without globalMergeVarsHref the error is delivered synchronously, or logged, and no task
        // is created.
        if (TextUtils.isEmpty(refUrl)) {
            if (callback != null) {
                callback.isDone(null, false, new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200));
            } else {
                Log.e("Message", "Error occurred: " + com.quavera.frontend.Status.ATTACHED_HREF_MISSING.getReasonPhrase());
            }
        } else {
            AOMCallback<List<T>> cb = new AOMCallback<List<T>>() {

                @Override
                public void isDone(List<T> result, QuaveraRequestException exception) {
                    //not needed
                }

                @Override
                public void isDone(List<T> result, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    // Refills the cache in place on success, so lists from getGlobalMergeVars()
                    // see the new content. On error it stays unchanged.
                    if (e == null) {
                        globalMergeVars.clear();
                        globalMergeVars.addAll(result);
                    }
                    if (callback != null) {
                        callback.isDone(result, isRetrievedFromStorage, e);
                    } else if (e != null) {
                        Log.e("Message", "Error occurred: " + e.getMessage(), e);
                    }

                }
            };
            task = Datastore.getInstance().loadFromServerAsync(refUrl, referenceClass, query, false, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * adds a reference to the given MergeVariable to the current object, using the offline usage configured for the MergeVariable class.<br>
     * If the referenced object was not saved before, an exception is thrown.
     * 
     * @param refData the new referenced object
     * @return the href of the referenced object
     * @throws QuaveraRequestException 
     */
    public String postGlobalMergeVars(MergeVariable refData) throws QuaveraRequestException {
        return postGlobalMergeVars(refData, Datastore.getOfflineUsageForClass(MergeVariable.class));
    }

    /**
     * adds a reference to the given MergeVariable to the current object.<br>
     * If the referenced object was not saved before, an exception is thrown.
     * 
     * @param refData the new referenced object
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the href of the referenced object
     * @throws QuaveraRequestException 
     */
    public String postGlobalMergeVars(MergeVariable refData, boolean usePersistentStorage) throws QuaveraRequestException {
        String href = refData.getHref();
        // Rejects an unsaved reference before any request.
        if (TextUtils.isEmpty(href)) {
            throw new QuaveraRequestException(com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201);
        }

        String refHref;
        if (Datastore.getInstance().sendOffline("POST")) {
            refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "globalMergeVars", true,
                    usePersistentStorage);
        } else {
            refHref = Datastore.getInstance().postOnServer(data.optString("globalMergeVarsHref"), refData, true, usePersistentStorage);
        }

        // Caches only when an href came back and is not already listed.
        if (!TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(globalMergeVars, refHref)) {
            globalMergeVars.add(refData);
        }
        return href;
    }

    /**
     * adds asynchronously a reference to the given MergeVariable to the current object.<br>
     * If the referenced object was not saved before, the callback receives an exception.
     * @deprecated use the other methods
     * @param refData the new referenced object
     * @param callback called when the reference was added or an error occurred
     */
    @Deprecated
    public void postGlobalMergeVarsAsync(final MergeVariable refData, final AOMEmptyCallback callback) {
        // Adapter to the String callback. The href is dropped and the cache is updated as in the
        // non-deprecated variant.
        AOMCallback<String> cb = new AOMCallback<String>() {

            @Override
            public void isDone(String result, QuaveraRequestException exception) {
                //not needed
            }

            @Override
            public void isDone(String refHref, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                if (e == null && !TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(globalMergeVars, refHref)) {
                    globalMergeVars.add(refData);
                }
                if (callback != null) {
                    callback.isDone(isRetrievedFromStorage, e);
                } else if (e != null) {
                    Log.e("Message", "Exception was thrown: " + e.getMessage(), e);
                } else {
                    Log.e("Message", "Exception was thrown during posting the reference to the object.");
                }
            }
        };

        postGlobalMergeVarsAsync(refData, cb);
    }

    /**
     * adds asynchronously a reference to the given MergeVariable to the current object, using the offline usage configured for the Message class.
     * 
     * @param refData the new referenced object
     * @param callback receives the href of the reference or an error
     * @return the AOMTask of the request, or null if no request to the server was made
     */
    public AOMTask<String> postGlobalMergeVarsAsync(MergeVariable refData, AOMCallback<String> callback) {
        // Uses the offline setting of this Message's class, not that of MergeVariable as in
        // postGlobalMergeVars(MergeVariable).
        return postGlobalMergeVarsAsync(refData, callback, Datastore.getOfflineUsageForClass(getClass()));
    }

    /**
     * adds asynchronously a reference to the given MergeVariable to the current object.
     * 
     * @param refData the new referenced object
     * @param callback receives the href of the reference or an error
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if no request to the server was made
     */
    public AOMTask<String> postGlobalMergeVarsAsync(final MergeVariable refData, final AOMCallback<String> callback, boolean usePersistentStorage) {
        AOMTask<String> task = null;
        String href = refData.getHref();
        // An unsaved reference is reported synchronously to the callback, or logged. No request is
        // made, and null is returned.
        if (TextUtils.isEmpty(href)) {
            if (callback != null) {
                callback.isDone(null, false, new QuaveraRequestException(com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201));
            } else {
                Log.e("Message", "Error occurred: " + com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING.getReasonPhrase());
            }
        } else if (Datastore.getInstance().sendOffline("POST")) {
            // Offline path: the request is queued under this Message's href with attribute
            // "globalMergeVars". The cache and callback are updated immediately, and null is
            // returned.
            String refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "globalMergeVars",
                    true, usePersistentStorage);
            // Avoids a second cache entry for the same href.
            if (!ModelHelper.containsHref(globalMergeVars, refHref)) {
                globalMergeVars.add(refData);
            }
            // Called synchronously, before the method returns null.
            if (callback != null) {
                callback.isDone(refHref, false, null);
            }
        } else {

            // Online path: the cache is updated only on an error-free answer with a non-empty
            // href, before the caller is notified.
            AOMCallback<String> cb = new AOMCallback<String>() {

                @Override
                public void isDone(String result, QuaveraRequestException exception) {
                    //not needed
                }

                @Override
                public void isDone(String refHref, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    if (e == null && !TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(globalMergeVars, refHref)) {
                        globalMergeVars.add(refData);
                    }
                    if (callback != null) {
                        callback.isDone(refHref, isRetrievedFromStorage, e);
                    } else if (e != null) {
                        Log.e("Message", "Exception was thrown: " + e.getMessage(), e);
                    } else {
                        Log.e("Message", "Exception was thrown during posting the object.");
                    }
                }
            };
            // Posts to globalMergeVarsHref from data; this is the only branch that returns a task.
            task = Datastore.getInstance().postOnServerAsync(data.optString("globalMergeVarsHref"), refData, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * removes the reference to the given MergeVariable from the current object, using the offline usage configured for the MergeVariable class.
     * 
     * @param refData the specific MergeVariable
     * @throws QuaveraRequestException 
     */
    public void removeGlobalMergeVars(MergeVariable refData) throws QuaveraRequestException {
        removeGlobalMergeVars(refData, Datastore.getOfflineUsageForClass(MergeVariable.class));
    }

    /**
     * removes the reference to the given MergeVariable from the current object.
     * 
     * @param refData the specific MergeVariable
     * @param usePersistentStorage whether the persistent storage should be used.
     * @throws QuaveraRequestException 
     */
    public void removeGlobalMergeVars(MergeVariable refData, boolean usePersistentStorage) throws QuaveraRequestException {
        // The id is the href's last path segment, e.g. ".../MergeVariable/7" gives "7". refData
        // must have an href, or this line throws NullPointerException.
        String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
        if (Datastore.getInstance().sendOffline("DELETE")) {
            Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "globalMergeVars", true,
                    usePersistentStorage);
        } else {
            Datastore.getInstance().deleteOnServer(data.optString("globalMergeVarsHref") + "/" + id, true, usePersistentStorage);
        }
        // Reached only when the request did not throw, so on failure the cache keeps the entry.
        // Only the first equal entry is removed.
        globalMergeVars.remove(refData);
    }

    /**
     * removes asynchronously the reference to the given MergeVariable from the current object, using the offline usage configured for the MergeVariable class.
     * 
     * @param refData the specific MergeVariable
     * @param callback called when the reference was removed or an error occurred; on error the reference is kept in the local list.
     * @return the AOMTask of the request, or null if the task was queued offline
     */
    public AOMTask<Void> removeGlobalMergeVarsAsync(final MergeVariable refData, final AOMEmptyCallback callback) {
        return removeGlobalMergeVarsAsync(refData, callback, Datastore.getOfflineUsageForClass(MergeVariable.class));
    }

    /**
     * removes asynchronously the reference to the given MergeVariable from the current object.
     * 
     * @param refData the specific MergeVariable
     * @param callback called when the reference was removed or an error occurred; on error the reference is kept in the local list.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the task was queued offline
     */
    public AOMTask<Void> removeGlobalMergeVarsAsync(final MergeVariable refData, final AOMEmptyCallback callback, boolean usePersistentStorage) {
        AOMTask<Void> task = null;
        // Id is the last segment of refData's href. A null href throws here, before any request or
        // queueing.
        String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
        // Offline: queued, cache updated and success reported immediately. No task is returned.
        if (Datastore.getInstance().sendOffline("DELETE")) {
            Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "globalMergeVars", true,
                    usePersistentStorage);
            globalMergeVars.remove(refData);
            if (callback != null) {
                callback.isDone(false, null);
            }
        } else {
            AOMEmptyCallback cb = new AOMEmptyCallback() {

                @Override
                public void isDone(QuaveraRequestException e) {
                    //not needed
                }

                @Override
                public void isDone(boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    if (e == null) {
                        globalMergeVars.remove(refData);
                    }
                    if (callback != null) {
                        // Errors go only to the callback; they are not logged.
                        callback.isDone(isRetrievedFromStorage, e);
                    }
                }
            };
            // Deletes by id under globalMergeVarsHref, e.g. "<globalMergeVarsHref>/7".
            task = Datastore.getInstance().deleteOnServerAsync(data.optString("globalMergeVarsHref") + "/" + id, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * removes all stored referenced MergeVariables of the current object from the persistent storage.
     * 
     * @param query the query the stored collection was fetched with.
     * @return the number of deleted entries
     */
    public int deleteGlobalMergeVarsFromStorage(String query) {
        String refUrl = data.optString("globalMergeVarsHref");
        StringBuilder sb = new StringBuilder(refUrl);
        // Same key format as in deleteAttachmentsFromStorage, e.g. query "x" gives
        // "<globalMergeVarsHref>?withReferencedHrefs=false&q=x". The null check below keeps "null"
        // out of the key.
        sb.append("?withReferencedHrefs=false&q=");
        if (query != null) {
            sb.append(query);
        }

        String fullUrl = sb.toString();
        return Datastore.getInstance().deleteCollectionFromStorage(fullUrl);
    }

    public String getHtml() {
        return data.optString("html");
    }

    public void setHtml(String html) {
        // Same pattern as setBccAddress: null removes the key.
        try {
            data.put("html", html);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * returns the attached MandrillImages matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the attached MandrillImages matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public List<MandrillImage> loadImages(String query) throws QuaveraRequestException {
        return loadImages(MandrillImage.class, query);
    }

    /**
     * returns the attached MandrillImages matching the query parameter, using the offline usage configured for the reference class.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the attached MandrillImages matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public <T extends MandrillImage> List<T> loadImages(Class<T> referenceClass, String query) throws QuaveraRequestException {
        return loadImages(referenceClass, query, Datastore.getOfflineUsageForClass(referenceClass));
    }

    /**
     * returns the attached MandrillImages matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the attached MandrillImages matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public List<MandrillImage> loadImages(String query, boolean usePersistentStorage) throws QuaveraRequestException {
        return loadImages(MandrillImage.class, query, usePersistentStorage);
    }

    /**
     * returns the attached MandrillImages matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the attached MandrillImages matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public <T extends MandrillImage> List<T> loadImages(Class<T> referenceClass, String query, boolean usePersistentStorage) throws QuaveraRequestException {
        String refUrl = data.optString("imagesHref");
        // Fails before any request when data has no imagesHref.
        if (TextUtils.isEmpty(refUrl)) {
            throw new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200);
        }
        List<T> result = Datastore.getInstance().loadFromServer(refUrl, referenceClass, query, false, true, false, usePersistentStorage);
        // Makes the cache the list returned to the caller, so later async loads, posts and removes
        // of images modify it. Lists obtained earlier from getImages() are no longer the cache.
        images = (List<MandrillImage>) (List) result;
        return result;
    }

    /**
     * this list is only up to date after one of the load or post methods for images has finished.
     * 
     * @return a list of all attached MandrillImages.
     */
    public List<MandrillImage> getImages() {
        return images;
    }

    /**
     * Returns the number of all attached MandrillImages matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the number of all attached MandrillImages matching the query parameter.
     * @throws QuaveraRequestException
     */
    public final long getImagesCount(String query) throws QuaveraRequestException {
        // Built from this Message's href, e.g. "<href>/images/count".
        String countHref = getHref() + "/images/count";
        return Datastore.getInstance().countFromServer(countHref, MandrillImage.class, query, false, false);
    }

    /**
     * Returns asynchronously the number of all attached MandrillImages matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param listAOMCallback receives the number of matching MandrillImages
     * @return the AOMTask of the request
     */
    public AOMTask<Long> getImagesCountAsync(String query, AOMCallback<Long> listAOMCallback) {
        String countHref = getHref() + "/images/count";
        return Datastore.getInstance().countFromServerAsync(countHref, MandrillImage.class, query, false, listAOMCallback);
    }

    /**
     * fetches asynchronously the attached MandrillImages matching the query and sets the list returned by {@link Message#getImages()}.<br>
     * The offline usage configured for the MandrillImage class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param callback called when the loading has finished
     * @deprecated use the other methods
     */
    @Deprecated
    public void loadImagesAsync(String query, final AOMEmptyCallback callback) {
        // Adapter to the list callback. The result is visible only through getImages().
        AOMCallback<List<MandrillImage>> cb = new AOMCallback<List<MandrillImage>>() {

            @Override
            public void isDone(List<MandrillImage> result, QuaveraRequestException exception) {
                //not needed
            }

            @Override
            public void isDone(List<MandrillImage> result, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                if (e == null) {
                    images.clear();
                    images.addAll(result);
                }
                if (callback != null) {
                    callback.isDone(isRetrievedFromStorage, e);
                } else if (e != null) {
                    Log.e("Message", "Error occurred: " + e.getMessage(), e);
                }

            }
        };
        loadImagesAsync(query, cb);

    }

    /**
     * fetches asynchronously the attached MandrillImages matching the query parameter.<br>
     * The offline usage configured for the MandrillImage class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public AOMTask<List<MandrillImage>> loadImagesAsync(String query, AOMCallback<List<MandrillImage>> callback) {
        return loadImagesAsync(MandrillImage.class, query, callback);
    }

    /**
     * fetches asynchronously the attached MandrillImages matching the query parameter.<br>
     * The offline usage configured for the reference class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public <T extends MandrillImage> AOMTask<List<T>> loadImagesAsync(Class<T> referenceClass, String query, AOMCallback<List<T>> callback) {
        return loadImagesAsync(referenceClass, query, callback, Datastore.getOfflineUsageForClass(referenceClass));
    }

    /**
     * fetches asynchronously the attached MandrillImages matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public AOMTask<List<MandrillImage>> loadImagesAsync(String query, AOMCallback<List<MandrillImage>> callback, boolean usePersistentStorage) {
        return loadImagesAsync(MandrillImage.class, query, callback, usePersistentStorage);
    }

    /**
     * fetches asynchronously the attached MandrillImages matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public <T extends MandrillImage> AOMTask<List<T>> loadImagesAsync(Class<T> referenceClass, String query, final AOMCallback<List<T>> callback,
            boolean usePersistentStorage) {
        AOMTask<List<T>> task = null;
        String refUrl = data.optString("imagesHref");
        // Without imagesHref the error is delivered synchronously, or logged, and no task is
        // created.
        if (TextUtils.isEmpty(refUrl)) {
            if (callback != null) {
                callback.isDone(null, false, new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200));
            } else {
                Log.e("Message", "Error occurred: " + com.quavera.frontend.Status.ATTACHED_HREF_MISSING.getReasonPhrase());
            }
        } else {
            AOMCallback<List<T>> cb = new AOMCallback<List<T>>() {

                @Override
                public void isDone(List<T> result, QuaveraRequestException exception) {
                    //not needed
                }

                @Override
                public void isDone(List<T> result, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    // Refills the cache in place on success. On error it stays unchanged.
                    if (e == null) {
                        images.clear();
                        images.addAll(result);
                    }
                    if (callback != null) {
                        callback.isDone(result, isRetrievedFromStorage, e);
                    } else if (e != null) {
                        Log.e("Message", "Error occurred: " + e.getMessage(), e);
                    }

                }
            };
            task = Datastore.getInstance().loadFromServerAsync(refUrl, referenceClass, query, false, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * adds a reference to the given MandrillImage to the current object, using the offline usage configured for the MandrillImage class.<br>
     * If the referenced object was not saved before, an exception is thrown.
     * 
     * @param refData the new referenced object
     * @return the href of the referenced object
     * @throws QuaveraRequestException 
     */
    public String postImages(MandrillImage refData) throws QuaveraRequestException {
        return postImages(refData, Datastore.getOfflineUsageForClass(MandrillImage.class));
    }

    /**
     * adds a reference to the given MandrillImage to the current object.<br>
     * If the referenced object was not saved before, an exception is thrown.
     * 
     * @param refData the new referenced object
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the href of the referenced object
     * @throws QuaveraRequestException 
     */
    public String postImages(MandrillImage refData, boolean usePersistentStorage) throws QuaveraRequestException {
        String href = refData.getHref();
        // Rejects an unsaved reference before any request.
        if (TextUtils.isEmpty(href)) {
            throw new QuaveraRequestException(com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201);
        }

        String refHref;
        if (Datastore.getInstance().sendOffline("POST")) {
            refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "images", true,
                    usePersistentStorage);
        } else {
            refHref = Datastore.getInstance().postOnServer(data.optString("imagesHref"), refData, true, usePersistentStorage);
        }

        // Caches only when an href came back and is not already listed.
        if (!TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(images, refHref)) {
            images.add(refData);
        }
        return href;
    }

    /**
     * adds asynchronously a reference to the given MandrillImage to the current object.<br>
     * If the referenced object was not saved before, the callback receives an exception.
     * @deprecated use the other methods
     * @param refData the new referenced object
     * @param callback called when the reference was added or an error occurred
     */
    @Deprecated
    public void postImagesAsync(final MandrillImage refData, final AOMEmptyCallback callback) {
        // Adapter to the String callback. The href is dropped and the cache is updated as in the
        // non-deprecated variant.
        AOMCallback<String> cb = new AOMCallback<String>() {

            @Override
            public void isDone(String result, QuaveraRequestException exception) {
                //not needed
            }

            @Override
            public void isDone(String refHref, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                if (e == null && !TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(images, refHref)) {
                    images.add(refData);
                }
                if (callback != null) {
                    callback.isDone(isRetrievedFromStorage, e);
                } else if (e != null) {
                    Log.e("Message", "Exception was thrown: " + e.getMessage(), e);
                } else {
                    Log.e("Message", "Exception was thrown during posting the reference to the object.");
                }
            }
        };

        postImagesAsync(refData, cb);
    }

    /**
     * adds asynchronously a reference to the given MandrillImage to the current object, using the offline usage configured for the Message class.
     * 
     * @param refData the new referenced object
     * @param callback receives the href of the reference or an error
     * @return the AOMTask of the request, or null if no request to the server was made
     */
    public AOMTask<String> postImagesAsync(MandrillImage refData, AOMCallback<String> callback) {
        // Uses the offline setting of this Message's class, not that of MandrillImage as in
        // postImages(MandrillImage).
        return postImagesAsync(refData, callback, Datastore.getOfflineUsageForClass(getClass()));
    }

    /**
     * adds asynchronously a reference to the given MandrillImage to the current object.
     * 
     * @param refData the new referenced object
     * @param callback receives the href of the reference or an error
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if no request to the server was made
     */
    public AOMTask<String> postImagesAsync(final MandrillImage refData, final AOMCallback<String> callback, boolean usePersistentStorage) {
        AOMTask<String> task = null;
        String href = refData.getHref();
        // An unsaved reference is reported synchronously to the callback, or logged. No request is
        // made, and null is returned.
        if (TextUtils.isEmpty(href)) {
            if (callback != null) {
                callback.isDone(null, false, new QuaveraRequestException(com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201));
            } else {
                Log.e("Message", "Error occurred: " + com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING.getReasonPhrase());
            }
        } else if (Datastore.getInstance().sendOffline("POST")) {
            // Offline path: queued under attribute "images". The cache is updated and success
            // reported at once with isRetrievedFromStorage false, and the task stays null.
            String refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "images", true,
                    usePersistentStorage);
            // Avoids a second cache entry for the same href.
            if (!ModelHelper.containsHref(images, refHref)) {
                images.add(refData);
            }
            // Called synchronously, before the method returns null.
            if (callback != null) {
                callback.isDone(refHref, false, null);
            }
        } else {

            // Online path: the cache is updated only on an error-free answer with a non-empty
            // href, before the caller is notified.
            AOMCallback<String> cb = new AOMCallback<String>() {

                @Override
                public void isDone(String result, QuaveraRequestException exception) {
                    //not needed
                }

                @Override
                public void isDone(String refHref, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    if (e == null && !TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(images, refHref)) {
                        images.add(refData);
                    }
                    if (callback != null) {
                        callback.isDone(refHref, isRetrievedFromStorage, e);
                    } else if (e != null) {
                        Log.e("Message", "Exception was thrown: " + e.getMessage(), e);
                    } else {
                        Log.e("Message", "Exception was thrown during posting the object.");
                    }
                }
            };
            // Posts to imagesHref from data; this is the only branch that returns a task.
            task = Datastore.getInstance().postOnServerAsync(data.optString("imagesHref"), refData, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * removes the reference to the given MandrillImage from the current object, using the offline usage configured for the MandrillImage class.
     * @param refData the specific MandrillImage
     * @throws QuaveraRequestException 
     */
    public void removeImages(MandrillImage refData) throws QuaveraRequestException {
        removeImages(refData, Datastore.getOfflineUsageForClass(MandrillImage.class));
    }

    /**
     * removes the reference to the given MandrillImage from the current object.
     * @param refData the specific MandrillImage
     * @param usePersistentStorage whether the persistent storage should be used.
     * @throws QuaveraRequestException 
     */
    public void removeImages(MandrillImage refData, boolean usePersistentStorage) throws QuaveraRequestException {
        // The id is the href's last path segment, e.g. ".../MandrillImage/9" gives "9". A null
        // href throws NullPointerException.
        String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
        if (Datastore.getInstance().sendOffline("DELETE")) {
            Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "images", true,
                    usePersistentStorage);
        } else {
            Datastore.getInstance().deleteOnServer(data.optString("imagesHref") + "/" + id, true, usePersistentStorage);
        }
        // Runs only after a request that did not throw. A failed delete leaves the cache
        // unchanged, and only the first equal entry is dropped.
        images.remove(refData);
    }

    /**
     * removes asynchronously the reference to the given MandrillImage from the current object, using the offline usage configured for the MandrillImage class.
     * 
     * @param refData the specific MandrillImage
     * @param callback called when the reference was removed or an error occurred; on error the reference is kept in the local list.
     * @return the AOMTask of the request, or null if the task was queued offline
     */
    public AOMTask<Void> removeImagesAsync(final MandrillImage refData, final AOMEmptyCallback callback) {
        return removeImagesAsync(refData, callback, Datastore.getOfflineUsageForClass(MandrillImage.class));
    }

    /**
     * removes asynchronously the reference to the given MandrillImage from the current object.
     * 
     * @param refData the specific MandrillImage
     * @param callback called when the reference was removed or an error occurred; on error the reference is kept in the local list.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the task was queued offline
     */
    public AOMTask<Void> removeImagesAsync(final MandrillImage refData, final AOMEmptyCallback callback, boolean usePersistentStorage) {
        AOMTask<Void> task = null;
        // Id is the last segment of refData's href. A null href throws here, so neither the queue
        // nor the cache is touched.
        String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
        // Offline: queued, cache updated and success reported immediately. No task is returned.
        if (Datastore.getInstance().sendOffline("DELETE")) {
            Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "images", true,
                    usePersistentStorage);
            images.remove(refData);
            if (callback != null) {
                callback.isDone(false, null);
            }
        } else {
            AOMEmptyCallback cb = new AOMEmptyCallback() {

                @Override
                public void isDone(QuaveraRequestException e) {
                    //not needed
                }

                @Override
                public void isDone(boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    if (e == null) {
                        images.remove(refData);
                    }
                    if (callback != null) {
                        // Errors go only to the callback; they are not logged.
                        callback.isDone(isRetrievedFromStorage, e);
                    }
                }
            };
            // Deletes by id under imagesHref, e.g. "<imagesHref>/9".
            task = Datastore.getInstance().deleteOnServerAsync(data.optString("imagesHref") + "/" + id, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * removes all stored referenced MandrillImages of the current object from the persistent storage.
     * 
     * @param query the query the stored collection was fetched with.
     * @return the number of deleted entries
     */
    public int deleteImagesFromStorage(String query) {
        String refUrl = data.optString("imagesHref");
        StringBuilder sb = new StringBuilder(refUrl);
        // Key format: "<imagesHref>?withReferencedHrefs=false&q=" plus the query, if any. A null
        // query adds nothing.
        sb.append("?withReferencedHrefs=false&q=");
        if (query != null) {
            sb.append(query);
        }

        String fullUrl = sb.toString();
        return Datastore.getInstance().deleteCollectionFromStorage(fullUrl);
    }

    public String getMandrillApiKey() {
        return data.optString("mandrillApiKey");
    }

    public void setMandrillApiKey(String mandrillApiKey) {
        try {
            data.put("mandrillApiKey", mandrillApiKey);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * returns the attached RecipientMergeVariables matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the attached RecipientMergeVariables matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public List<RecipientMergeVariables> loadMergeVars(String query) throws QuaveraRequestException {
        return loadMergeVars(RecipientMergeVariables.class, query);
    }

    /**
     * returns the attached RecipientMergeVariables matching the query parameter, using the offline usage configured for the reference class.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the attached RecipientMergeVariables matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public <T extends RecipientMergeVariables> List<T> loadMergeVars(Class<T> referenceClass, String query) throws QuaveraRequestException {
        return loadMergeVars(referenceClass, query, Datastore.getOfflineUsageForClass(referenceClass));
    }

    /**
     * returns the attached RecipientMergeVariables matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the attached RecipientMergeVariables matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public List<RecipientMergeVariables> loadMergeVars(String query, boolean usePersistentStorage) throws QuaveraRequestException {
        return loadMergeVars(RecipientMergeVariables.class, query, usePersistentStorage);
    }

    /**
     * returns the attached RecipientMergeVariables matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the attached RecipientMergeVariables matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public <T extends RecipientMergeVariables> List<T> loadMergeVars(Class<T> referenceClass, String query, boolean usePersistentStorage)
            throws QuaveraRequestException {
        String refUrl = data.optString("mergeVarsHref");
        // Fails before any request when data has no mergeVarsHref.
        if (TextUtils.isEmpty(refUrl)) {
            throw new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200);
        }
        List<T> result = Datastore.getInstance().loadFromServer(refUrl, referenceClass, query, false, true, false, usePersistentStorage);
        // Like loadAttachments, this makes the cache the very list returned to the caller. Later
        // async loads, posts and removes of merge vars then change that caller's list, and lists
        // obtained earlier from getMergeVars() stop being updated.
        mergeVars = (List<RecipientMergeVariables>) (List) result;
        return result;
    }

    /**
     * this list is only up to date after one of the load or post methods for merge vars has finished.
     * 
     * @return a list of all attached RecipientMergeVariables.
     */
    public List<RecipientMergeVariables> getMergeVars() {
        return mergeVars;
    }

    /**
     * Returns the number of all attached RecipientMergeVariables matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the number of all attached RecipientMergeVariables matching the query parameter.
     * @throws QuaveraRequestException
     */
    public final long getMergeVarsCount(String query) throws QuaveraRequestException {
        // Built from this Message's href, e.g. "<href>/mergeVars/count".
        String countHref = getHref() + "/mergeVars/count";
        return Datastore.getInstance().countFromServer(countHref, RecipientMergeVariables.class, query, false, false);
    }

    /**
     * Returns asynchronously the number of all attached RecipientMergeVariables matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param listAOMCallback receives the number of matching RecipientMergeVariables
     * @return the AOMTask of the request
     */
    public AOMTask<Long> getMergeVarsCountAsync(String query, AOMCallback<Long> listAOMCallback) {
        String countHref = getHref() + "/mergeVars/count";
        return Datastore.getInstance().countFromServerAsync(countHref, RecipientMergeVariables.class, query, false, listAOMCallback);
    }

    /**
     * fetches asynchronously the attached RecipientMergeVariables matching the query and sets the list returned by {@link Message#getMergeVars()}.<br>
     * The offline usage configured for the RecipientMergeVariables class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param callback called when the loading has finished
     * @deprecated use the other methods
     */
    @Deprecated
    public void loadMergeVarsAsync(String query, final AOMEmptyCallback callback) {
        // Adapter to the list callback. The result is visible only through getMergeVars().
        AOMCallback<List<RecipientMergeVariables>> cb = new AOMCallback<List<RecipientMergeVariables>>() {

            @Override
            public void isDone(List<RecipientMergeVariables> result, QuaveraRequestException exception) {
                //not needed
            }

            @Override
            public void isDone(List<RecipientMergeVariables> result, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                if (e == null) {
                    mergeVars.clear();
                    mergeVars.addAll(result);
                }
                if (callback != null) {
                    callback.isDone(isRetrievedFromStorage, e);
                } else if (e != null) {
                    Log.e("Message", "Error occurred: " + e.getMessage(), e);
                }

            }
        };
        loadMergeVarsAsync(query, cb);

    }

    /**
     * fetches asynchronously the attached RecipientMergeVariables matching the query parameter.<br>
     * The offline usage configured for the RecipientMergeVariables class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public AOMTask<List<RecipientMergeVariables>> loadMergeVarsAsync(String query, AOMCallback<List<RecipientMergeVariables>> callback) {
        return loadMergeVarsAsync(RecipientMergeVariables.class, query, callback);
    }

    /**
     * fetches asynchronously the attached RecipientMergeVariables matching the query parameter.<br>
     * The offline usage configured for the reference class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public <T extends RecipientMergeVariables> AOMTask<List<T>> loadMergeVarsAsync(Class<T> referenceClass, String query, AOMCallback<List<T>> callback) {
        return loadMergeVarsAsync(referenceClass, query, callback, Datastore.getOfflineUsageForClass(referenceClass));
    }

    /**
     * fetches asynchronously the attached RecipientMergeVariables matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public AOMTask<List<RecipientMergeVariables>> loadMergeVarsAsync(String query, AOMCallback<List<RecipientMergeVariables>> callback,
            boolean usePersistentStorage) {
        return loadMergeVarsAsync(RecipientMergeVariables.class, query, callback, usePersistentStorage);
    }

    /**
     * fetches asynchronously the attached RecipientMergeVariables matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public <T extends RecipientMergeVariables> AOMTask<List<T>> loadMergeVarsAsync(Class<T> referenceClass, String query, final AOMCallback<List<T>> callback,
            boolean usePersistentStorage) {
        AOMTask<List<T>> task = null;
        String refUrl = data.optString("mergeVarsHref");
        // Without mergeVarsHref the error is delivered synchronously, or logged, and no task is
        // created.
        if (TextUtils.isEmpty(refUrl)) {
            if (callback != null) {
                callback.isDone(null, false, new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200));
            } else {
                Log.e("Message", "Error occurred: " + com.quavera.frontend.Status.ATTACHED_HREF_MISSING.getReasonPhrase());
            }
        } else {
            AOMCallback<List<T>> cb = new AOMCallback<List<T>>() {

                @Override
                public void isDone(List<T> result, QuaveraRequestException exception) {
                    //not needed
                }

                @Override
                public void isDone(List<T> result, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    // Refills the cache in place on success. On error it stays unchanged.
                    if (e == null) {
                        mergeVars.clear();
                        mergeVars.addAll(result);
                    }
                    if (callback != null) {
                        callback.isDone(result, isRetrievedFromStorage, e);
                    } else if (e != null) {
                        Log.e("Message", "Error occurred: " + e.getMessage(), e);
                    }

                }
            };
            task = Datastore.getInstance().loadFromServerAsync(refUrl, referenceClass, query, false, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * adds a reference to the given RecipientMergeVariables to the current object, using the offline usage configured for the RecipientMergeVariables class.<br>
     * If the referenced object was not saved before, an exception is thrown.
     * 
     * @param refData the new referenced object
     * @return the href of the referenced object
     * @throws QuaveraRequestException 
     */
    public String postMergeVars(RecipientMergeVariables refData) throws QuaveraRequestException {
        return postMergeVars(refData, Datastore.getOfflineUsageForClass(RecipientMergeVariables.class));
    }

    /**
     * adds a reference to the given RecipientMergeVariables to the current object.<br>
     * If the referenced object was not saved before, an exception is thrown.
     * 
     * @param refData the new referenced object
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the href of the referenced object
     * @throws QuaveraRequestException 
     */
    public String postMergeVars(RecipientMergeVariables refData, boolean usePersistentStorage) throws QuaveraRequestException {
        String href = refData.getHref();
        // Rejects an unsaved reference before any request.
        if (TextUtils.isEmpty(href)) {
            throw new QuaveraRequestException(com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201);
        }

        String refHref;
        if (Datastore.getInstance().sendOffline("POST")) {
            refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "mergeVars", true,
                    usePersistentStorage);
        } else {
            refHref = Datastore.getInstance().postOnServer(data.optString("mergeVarsHref"), refData, true, usePersistentStorage);
        }

        // Caches only when an href came back and is not already listed.
        if (!TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(mergeVars, refHref)) {
            mergeVars.add(refData);
        }
        return href;
    }

    /**
     * adds asynchronously a reference to the given RecipientMergeVariables to the current object.<br>
     * If the referenced object was not saved before, the callback receives an exception.
     * @deprecated use the other methods
     * @param refData the new referenced object
     * @param callback called when the reference was added or an error occurred
     */
    @Deprecated
    public void postMergeVarsAsync(final RecipientMergeVariables refData, final AOMEmptyCallback callback) {
        // Adapter to the String callback. The href is dropped and the cache is updated as in the
        // non-deprecated variant.
        AOMCallback<String> cb = new AOMCallback<String>() {

            @Override
            public void isDone(String result, QuaveraRequestException exception) {
                //not needed
            }

            @Override
            public void isDone(String refHref, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                if (e == null && !TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(mergeVars, refHref)) {
                    mergeVars.add(refData);
                }
                if (callback != null) {
                    callback.isDone(isRetrievedFromStorage, e);
                } else if (e != null) {
                    Log.e("Message", "Exception was thrown: " + e.getMessage(), e);
                } else {
                    Log.e("Message", "Exception was thrown during posting the reference to the object.");
                }
            }
        };

        postMergeVarsAsync(refData, cb);
    }

    /**
     * adds asynchronously a reference to the given RecipientMergeVariables to the current object, using the offline usage configured for the Message class.
     * 
     * @param refData the new referenced object
     * @param callback receives the href of the reference or an error
     * @return the AOMTask of the request, or null if no request to the server was made
     */
    public AOMTask<String> postMergeVarsAsync(RecipientMergeVariables refData, AOMCallback<String> callback) {
        // Uses the offline setting of this Message's class, not that of RecipientMergeVariables as
        // in postMergeVars.
        return postMergeVarsAsync(refData, callback, Datastore.getOfflineUsageForClass(getClass()));
    }

    /**
     * adds asynchronously a reference to the given RecipientMergeVariables to the current object.
     * 
     * @param refData the new referenced object
     * @param callback receives the href of the reference or an error
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if no request to the server was made
     */
    public AOMTask<String> postMergeVarsAsync(final RecipientMergeVariables refData, final AOMCallback<String> callback, boolean usePersistentStorage) {
        AOMTask<String> task = null;
        String href = refData.getHref();
        // An unsaved reference is reported synchronously to the callback, or logged. No request is
        // made, and null is returned.
        if (TextUtils.isEmpty(href)) {
            if (callback != null) {
                callback.isDone(null, false, new QuaveraRequestException(com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201));
            } else {
                Log.e("Message", "Error occurred: " + com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING.getReasonPhrase());
            }
        } else if (Datastore.getInstance().sendOffline("POST")) {
            // Offline path: queued under attribute "mergeVars". The cache is updated and success
            // reported at once, and the task stays null.
            String refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "mergeVars", true,
                    usePersistentStorage);
            // Avoids a second cache entry for the same href.
            if (!ModelHelper.containsHref(mergeVars, refHref)) {
                mergeVars.add(refData);
            }
            // Called synchronously, before the method returns null.
            if (callback != null) {
                callback.isDone(refHref, false, null);
            }
        } else {

            // Online path: the cache is updated only on an error-free answer with a non-empty
            // href, before the caller is notified.
            AOMCallback<String> cb = new AOMCallback<String>() {

                @Override
                public void isDone(String result, QuaveraRequestException exception) {
                    //not needed
                }

                @Override
                public void isDone(String refHref, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    if (e == null && !TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(mergeVars, refHref)) {
                        mergeVars.add(refData);
                    }
                    if (callback != null) {
                        callback.isDone(refHref, isRetrievedFromStorage, e);
                    } else if (e != null) {
                        Log.e("Message", "Exception was thrown: " + e.getMessage(), e);
                    } else {
                        Log.e("Message", "Exception was thrown during posting the object.");
                    }
                }
            };
            // Posts to mergeVarsHref from data; this is the only branch that returns a task.
            task = Datastore.getInstance().postOnServerAsync(data.optString("mergeVarsHref"), refData, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * removes the reference to the given RecipientMergeVariables from the current object, using the offline usage configured for the RecipientMergeVariables class.
     * @param refData the specific RecipientMergeVariables
     * @throws QuaveraRequestException 
     */
    public void removeMergeVars(RecipientMergeVariables refData) throws QuaveraRequestException {
        removeMergeVars(refData, Datastore.getOfflineUsageForClass(RecipientMergeVariables.class));
    }

    /**
     * removes the reference to the given RecipientMergeVariables from the current object.
     * @param refData the specific RecipientMergeVariables
     * @param usePersistentStorage whether the persistent storage should be used.
     * @throws QuaveraRequestException 
     */
    public void removeMergeVars(RecipientMergeVariables refData, boolean usePersistentStorage) throws QuaveraRequestException {
        // The id is the href's last path segment. refData needs an href, or this throws
        // NullPointerException.
        String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
        if (Datastore.getInstance().sendOffline("DELETE")) {
            Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "mergeVars", true,
                    usePersistentStorage);
        } else {
            Datastore.getInstance().deleteOnServer(data.optString("mergeVarsHref") + "/" + id, true, usePersistentStorage);
        }
        // Runs only after a request that did not throw, so on failure the entry stays cached.
        mergeVars.remove(refData);
    }

    /**
     * removes asynchronously the reference to the given RecipientMergeVariables from the current object, using the offline usage configured for the RecipientMergeVariables class.
     * 
     * @param refData the specific RecipientMergeVariables
     * @param callback called when the reference was removed or an error occurred; on error the reference is kept in the local list.
     * @return the AOMTask of the request, or null if the task was queued offline
     */
    public AOMTask<Void> removeMergeVarsAsync(final RecipientMergeVariables refData, final AOMEmptyCallback callback) {
        return removeMergeVarsAsync(refData, callback, Datastore.getOfflineUsageForClass(RecipientMergeVariables.class));
    }

    /**
     * removes asynchronously the reference to the given RecipientMergeVariables from the current object.
     * 
     * @param refData the specific RecipientMergeVariables
     * @param callback called when the reference was removed or an error occurred; on error the reference is kept in the local list.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the task was queued offline
     */
    public AOMTask<Void> removeMergeVarsAsync(final RecipientMergeVariables refData, final AOMEmptyCallback callback, boolean usePersistentStorage) {
        AOMTask<Void> task = null;
        // Id is the last segment of refData's href. A null href throws here before the queue or
        // the server is reached.
        String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
        // Offline: queued, cache updated and success reported immediately. No task is returned.
        if (Datastore.getInstance().sendOffline("DELETE")) {
            Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "mergeVars", true,
                    usePersistentStorage);
            mergeVars.remove(refData);
            if (callback != null) {
                callback.isDone(false, null);
            }
        } else {
            AOMEmptyCallback cb = new AOMEmptyCallback() {

                @Override
                public void isDone(QuaveraRequestException e) {
                    //not needed
                }

                @Override
                public void isDone(boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    if (e == null) {
                        mergeVars.remove(refData);
                    }
                    if (callback != null) {
                        // Errors go only to the callback; they are not logged.
                        callback.isDone(isRetrievedFromStorage, e);
                    }
                }
            };
            // Deletes by id under mergeVarsHref.
            task = Datastore.getInstance().deleteOnServerAsync(data.optString("mergeVarsHref") + "/" + id, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * removes all stored referenced RecipientMergeVariables of the current object from the persistent storage.
     * 
     * @param query the query the stored collection was fetched with.
     * @return the number of deleted entries
     */
    public int deleteMergeVarsFromStorage(String query) {
        String refUrl = data.optString("mergeVarsHref");
        StringBuilder sb = new StringBuilder(refUrl);
        // Key format: "<mergeVarsHref>?withReferencedHrefs=false&q=" plus the query. A null query
        // adds nothing rather than the text "null".
        sb.append("?withReferencedHrefs=false&q=");
        if (query != null) {
            sb.append(query);
        }

        String fullUrl = sb.toString();
        return Datastore.getInstance().deleteCollectionFromStorage(fullUrl);
    }

    /**
     * returns the attached RecipientMetaData matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the attached RecipientMetaData matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public List<RecipientMetaData> loadRecipientMetaData(String query) throws QuaveraRequestException {
        return loadRecipientMetaData(RecipientMetaData.class, query);
    }

    /**
     * returns the attached RecipientMetaData matching the query parameter, using the offline usage configured for the reference class.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the attached RecipientMetaData matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public <T extends RecipientMetaData> List<T> loadRecipientMetaData(Class<T> referenceClass, String query) throws QuaveraRequestException {
        return loadRecipientMetaData(referenceClass, query, Datastore.getOfflineUsageForClass(referenceClass));
    }

    /**
     * returns the attached RecipientMetaData matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the attached RecipientMetaData matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public List<RecipientMetaData> loadRecipientMetaData(String query, boolean usePersistentStorage) throws QuaveraRequestException {
        return loadRecipientMetaData(RecipientMetaData.class, query, usePersistentStorage);
    }

    /**
     * returns the attached RecipientMetaData matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the attached RecipientMetaData matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public <T extends RecipientMetaData> List<T> loadRecipientMetaData(Class<T> referenceClass, String query, boolean usePersistentStorage)
            throws QuaveraRequestException {
        String refUrl = data.optString("recipientMetaDataHref");
        // Fails before any request when data has no recipientMetaDataHref.
        if (TextUtils.isEmpty(refUrl)) {
            throw new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200);
        }
        List<T> result = Datastore.getInstance().loadFromServer(refUrl, referenceClass, query, false, true, false, usePersistentStorage);
        // Makes the cache the list returned to the caller. Later async operations on recipient
        // meta data modify it, and earlier results of getRecipientMetaData() go stale.
        recipientMetaData = (List<RecipientMetaData>) (List) result;
        return result;
    }

    /**
     * this list is only up to date after one of the load or post methods for recipient meta data has finished.
     * 
     * @return a list of all attached RecipientMetaData.
     */
    public List<RecipientMetaData> getRecipientMetaData() {
        return recipientMetaData;
    }

    /**
     * Returns the number of all attached RecipientMetaData matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the number of all attached RecipientMetaData matching the query parameter.
     * @throws QuaveraRequestException
     */
    public final long getRecipientMetaDataCount(String query) throws QuaveraRequestException {
        // Built from this Message's href, e.g. "<href>/recipientMetaData/count".
        String countHref = getHref() + "/recipientMetaData/count";
        return Datastore.getInstance().countFromServer(countHref, RecipientMetaData.class, query, false, false);
    }

    /**
     * Returns asynchronously the number of all attached RecipientMetaData matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param listAOMCallback receives the number of matching RecipientMetaData
     * @return the AOMTask of the request
     */
    public AOMTask<Long> getRecipientMetaDataCountAsync(String query, AOMCallback<Long> listAOMCallback) {
        String countHref = getHref() + "/recipientMetaData/count";
        return Datastore.getInstance().countFromServerAsync(countHref, RecipientMetaData.class, query, false, listAOMCallback);
    }

    /**
     * fetches asynchronously the attached RecipientMetaData matching the query and sets the list returned by {@link Message#getRecipientMetaData()}.<br>
     * The offline usage configured for the RecipientMetaData class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param callback called when the loading has finished
     * @deprecated use the other methods
     */
    @Deprecated
    public void loadRecipientMetaDataAsync(String query, final AOMEmptyCallback callback) {
        // Adapter to the list callback. The result is visible only through getRecipientMetaData().
        AOMCallback<List<RecipientMetaData>> cb = new AOMCallback<List<RecipientMetaData>>() {

            @Override
            public void isDone(List<RecipientMetaData> result, QuaveraRequestException exception) {
                //not needed
            }

            @Override
            public void isDone(List<RecipientMetaData> result, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                if (e == null) {
                    recipientMetaData.clear();
                    recipientMetaData.addAll(result);
                }
                if (callback != null) {
                    callback.isDone(isRetrievedFromStorage, e);
                } else if (e != null) {
                    Log.e("Message", "Error occurred: " + e.getMessage(), e);
                }

            }
        };
        loadRecipientMetaDataAsync(query, cb);

    }

    /**
     * fetches asynchronously the attached RecipientMetaData matching the query parameter.<br>
     * The offline usage configured for the RecipientMetaData class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public AOMTask<List<RecipientMetaData>> loadRecipientMetaDataAsync(String query, AOMCallback<List<RecipientMetaData>> callback) {
        return loadRecipientMetaDataAsync(RecipientMetaData.class, query, callback);
    }

    /**
     * fetches asynchronously the attached RecipientMetaData matching the query parameter.<br>
     * The offline usage configured for the reference class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public <T extends RecipientMetaData> AOMTask<List<T>> loadRecipientMetaDataAsync(Class<T> referenceClass, String query, AOMCallback<List<T>> callback) {
        return loadRecipientMetaDataAsync(referenceClass, query, callback, Datastore.getOfflineUsageForClass(referenceClass));
    }

    /**
     * fetches asynchronously the attached RecipientMetaData matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public AOMTask<List<RecipientMetaData>> loadRecipientMetaDataAsync(String query, AOMCallback<List<RecipientMetaData>> callback, boolean usePersistentStorage) {
        return loadRecipientMetaDataAsync(RecipientMetaData.class, query, callback, usePersistentStorage);
    }

    /**
     * fetches asynchronously the attached RecipientMetaData matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public <T extends RecipientMetaData> AOMTask<List<T>> loadRecipientMetaDataAsync(Class<T> referenceClass, String query, final AOMCallback<List<T>> callback,
            boolean usePersistentStorage) {
        AOMTask<List<T>> task = null;
        String refUrl = data.optString("recipientMetaDataHref");
        // Without recipientMetaDataHref the error is delivered synchronously, or logged, and no
        // task is created.
        if (TextUtils.isEmpty(refUrl)) {
            if (callback != null) {
                callback.isDone(null, false, new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200));
            } else {
                Log.e("Message", "Error occurred: " + com.quavera.frontend.Status.ATTACHED_HREF_MISSING.getReasonPhrase());
            }
        } else {
            AOMCallback<List<T>> cb = new AOMCallback<List<T>>() {

                @Override
                public void isDone(List<T> result, QuaveraRequestException exception) {
                    //not needed
                }

                @Override
                public void isDone(List<T> result, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    // Refills the cache in place on success. On error it stays unchanged.
                    if (e == null) {
                        recipientMetaData.clear();
                        recipientMetaData.addAll(result);
                    }
                    if (callback != null) {
                        callback.isDone(result, isRetrievedFromStorage, e);
                    } else if (e != null) {
                        Log.e("Message", "Error occurred: " + e.getMessage(), e);
                    }

                }
            };
            task = Datastore.getInstance().loadFromServerAsync(refUrl, referenceClass, query, false, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * adds a reference to the given RecipientMetaData to the current object, using the offline usage configured for the RecipientMetaData class.<br>
     * If the referenced object was not saved before, an exception is thrown.
     * 
     * @param refData the new referenced object
     * @return the href of the referenced object
     * @throws QuaveraRequestException 
     */
    public String postRecipientMetaData(RecipientMetaData refData) throws QuaveraRequestException {
        return postRecipientMetaData(refData, Datastore.getOfflineUsageForClass(RecipientMetaData.class));
    }

    /**
     * adds a reference to the given RecipientMetaData to the current object.<br>
     * If the referenced object was not saved before, an exception is thrown.
     * 
     * @param refData the new referenced object
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the href of the referenced object
     * @throws QuaveraRequestException 
     */
    public String postRecipientMetaData(RecipientMetaData refData, boolean usePersistentStorage) throws QuaveraRequestException {
        String href = refData.getHref();
        // Rejects an unsaved reference before any request.
        if (TextUtils.isEmpty(href)) {
            throw new QuaveraRequestException(com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201);
        }

        String refHref;
        if (Datastore.getInstance().sendOffline("POST")) {
            refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "recipientMetaData",
                    true, usePersistentStorage);
        } else {
            refHref = Datastore.getInstance().postOnServer(data.optString("recipientMetaDataHref"), refData, true, usePersistentStorage);
        }

        // Caches only when an href came back and is not already listed.
        if (!TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(recipientMetaData, refHref)) {
            recipientMetaData.add(refData);
        }
        return href;
    }

    /**
     * adds asynchronously a reference to the given RecipientMetaData to the current object.<br>
     * If the referenced object was not saved before, the callback receives an exception.
     * @deprecated use the other methods
     * @param refData the new referenced object
     * @param callback called when the reference was added or an error occurred
     */
    @Deprecated
    public void postRecipientMetaDataAsync(final RecipientMetaData refData, final AOMEmptyCallback callback) {
        // Adapter to the String callback. The href is dropped and the cache is updated as in the
        // non-deprecated variant.
        AOMCallback<String> cb = new AOMCallback<String>() {

            @Override
            public void isDone(String result, QuaveraRequestException exception) {
                //not needed
            }

            @Override
            public void isDone(String refHref, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                if (e == null && !TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(recipientMetaData, refHref)) {
                    recipientMetaData.add(refData);
                }
                if (callback != null) {
                    callback.isDone(isRetrievedFromStorage, e);
                } else if (e != null) {
                    Log.e("Message", "Exception was thrown: " + e.getMessage(), e);
                } else {
                    Log.e("Message", "Exception was thrown during posting the reference to the object.");
                }
            }
        };

        postRecipientMetaDataAsync(refData, cb);
    }

    /**
     * adds asynchronously a reference to the given RecipientMetaData to the current object, using the offline usage configured for the Message class.
     * 
     * @param refData the new referenced object
     * @param callback receives the href of the reference or an error
     * @return the AOMTask of the request, or null if no request to the server was made
     */
    public AOMTask<String> postRecipientMetaDataAsync(RecipientMetaData refData, AOMCallback<String> callback) {
        // Uses the offline setting of this Message's class, not that of RecipientMetaData as in
        // postRecipientMetaData.
        return postRecipientMetaDataAsync(refData, callback, Datastore.getOfflineUsageForClass(getClass()));
    }

    /**
     * adds asynchronously a reference to the given RecipientMetaData to the current object.
     * 
     * @param refData the new referenced object
     * @param callback receives the href of the reference or an error
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if no request to the server was made
     */
    public AOMTask<String> postRecipientMetaDataAsync(final RecipientMetaData refData, final AOMCallback<String> callback, boolean usePersistentStorage) {
        AOMTask<String> task = null;
        String href = refData.getHref();
        // An unsaved reference is reported synchronously to the callback, or logged. No request is
        // made, and null is returned.
        if (TextUtils.isEmpty(href)) {
            if (callback != null) {
                callback.isDone(null, false, new QuaveraRequestException(com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201));
            } else {
                Log.e("Message", "Error occurred: " + com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING.getReasonPhrase());
            }
        } else if (Datastore.getInstance().sendOffline("POST")) {
            // Offline path: queued under attribute "recipientMetaData". The cache is updated and
            // success reported at once, and the task stays null.
            String refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "recipientMetaData",
                    true, usePersistentStorage);
            // Avoids a second cache entry for the same href.
            if (!ModelHelper.containsHref(recipientMetaData, refHref)) {
                recipientMetaData.add(refData);
            }
            // Called synchronously, before the method returns null.
            if (callback != null) {
                callback.isDone(refHref, false, null);
            }
        } else {

            // Online path: the cache is updated only on an error-free answer with a non-empty
            // href, before the caller is notified.
            AOMCallback<String> cb = new AOMCallback<String>() {

                @Override
                public void isDone(String result, QuaveraRequestException exception) {
                    //not needed
                }

                @Override
                public void isDone(String refHref, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    if (e == null && !TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(recipientMetaData, refHref)) {
                        recipientMetaData.add(refData);
                    }
                    if (callback != null) {
                        callback.isDone(refHref, isRetrievedFromStorage, e);
                    } else if (e != null) {
                        Log.e("Message", "Exception was thrown: " + e.getMessage(), e);
                    } else {
                        Log.e("Message", "Exception was thrown during posting the object.");
                    }
                }
            };
            // Posts to recipientMetaDataHref from data; this is the only branch that returns a
            // task.
            task = Datastore.getInstance().postOnServerAsync(data.optString("recipientMetaDataHref"), refData, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * removes the reference to the given RecipientMetaData from the current object, using the offline usage configured for the RecipientMetaData class.
     * @param refData the specific RecipientMetaData
     * @throws QuaveraRequestException 
     */
    public void removeRecipientMetaData(RecipientMetaData refData) throws QuaveraRequestException {
        removeRecipientMetaData(refData, Datastore.getOfflineUsageForClass(RecipientMetaData.class));
    }

    /**
     * removes the reference to the given RecipientMetaData from the current object.
     * @param refData the specific RecipientMetaData
     * @param usePersistentStorage whether the persistent storage should be used.
     * @throws QuaveraRequestException 
     */
    public void removeRecipientMetaData(RecipientMetaData refData, boolean usePersistentStorage) throws QuaveraRequestException {
        // The id is the href's last path segment. refData needs an href, or this throws
        // NullPointerException.
        String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
        if (Datastore.getInstance().sendOffline("DELETE")) {
            Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "recipientMetaData", true,
                    usePersistentStorage);
        } else {
            Datastore.getInstance().deleteOnServer(data.optString("recipientMetaDataHref") + "/" + id, true, usePersistentStorage);
        }
        // Runs only after a request that did not throw, so on failure the entry stays cached.
        recipientMetaData.remove(refData);
    }

    /**
     * removes asynchronously the reference to the given RecipientMetaData from the current object, using the offline usage configured for the RecipientMetaData class.
     * 
     * @param refData the specific RecipientMetaData
     * @param callback called when the reference was removed or an error occurred; on error the reference is kept in the local list.
     * @return the AOMTask of the request, or null if the task was queued offline
     */
    public AOMTask<Void> removeRecipientMetaDataAsync(final RecipientMetaData refData, final AOMEmptyCallback callback) {
        return removeRecipientMetaDataAsync(refData, callback, Datastore.getOfflineUsageForClass(RecipientMetaData.class));
    }

    /**
     * removes asynchronously the reference to the given RecipientMetaData from the current object.
     * 
     * @param refData the specific RecipientMetaData
     * @param callback called when the reference was removed or an error occurred; on error the reference is kept in the local list.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the task was queued offline
     */
    public AOMTask<Void> removeRecipientMetaDataAsync(final RecipientMetaData refData, final AOMEmptyCallback callback, boolean usePersistentStorage) {
        AOMTask<Void> task = null;
        // Id is the last segment of refData's href. A null href throws here before anything is
        // queued or sent.
        String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
        // Offline: queued, cache updated and success reported immediately. No task is returned.
        if (Datastore.getInstance().sendOffline("DELETE")) {
            Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "recipientMetaData", true,
                    usePersistentStorage);
            recipientMetaData.remove(refData);
            if (callback != null) {
                callback.isDone(false, null);
            }
        } else {
            AOMEmptyCallback cb = new AOMEmptyCallback() {

                @Override
                public void isDone(QuaveraRequestException e) {
                    //not needed
                }

                @Override
                public void isDone(boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    if (e == null) {
                        recipientMetaData.remove(refData);
                    }
                    if (callback != null) {
                        // Errors go only to the callback; they are not logged.
                        callback.isDone(isRetrievedFromStorage, e);
                    }
                }
            };
            // Deletes by id under recipientMetaDataHref.
            task = Datastore.getInstance().deleteOnServerAsync(data.optString("recipientMetaDataHref") + "/" + id, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * removes all stored referenced RecipientMetaData of the current object from the persistent storage.
     * 
     * @param query the query the stored collection was fetched with.
     * @return the number of deleted entries
     */
    public int deleteRecipientMetaDataFromStorage(String query) {
        String refUrl = data.optString("recipientMetaDataHref");
        StringBuilder sb = new StringBuilder(refUrl);
        // Key format: "<recipientMetaDataHref>?withReferencedHrefs=false&q=" plus the query. A
        // null query adds nothing.
        sb.append("?withReferencedHrefs=false&q=");
        if (query != null) {
            sb.append(query);
        }

        String fullUrl = sb.toString();
        return Datastore.getInstance().deleteCollectionFromStorage(fullUrl);
    }

    /**
     * returns the attached Recipients matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the attached Recipients matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public List<Recipient> loadRecipients(String query) throws QuaveraRequestException {
        return loadRecipients(Recipient.class, query);
    }

    /**
     * returns the attached Recipients matching the query parameter, using the offline usage configured for the reference class.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the attached Recipients matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public <T extends Recipient> List<T> loadRecipients(Class<T> referenceClass, String query) throws QuaveraRequestException {
        return loadRecipients(referenceClass, query, Datastore.getOfflineUsageForClass(referenceClass));
    }

    /**
     * returns the attached Recipients matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the attached Recipients matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public List<Recipient> loadRecipients(String query, boolean usePersistentStorage) throws QuaveraRequestException {
        return loadRecipients(Recipient.class, query, usePersistentStorage);
    }

    /**
     * returns the attached Recipients matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the attached Recipients matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public <T extends Recipient> List<T> loadRecipients(Class<T> referenceClass, String query, boolean usePersistentStorage) throws QuaveraRequestException {
        String refUrl = data.optString("recipientsHref");
        // Fails before any request when data has no recipientsHref.
        if (TextUtils.isEmpty(refUrl)) {
            throw new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200);
        }
        List<T> result = Datastore.getInstance().loadFromServer(refUrl, referenceClass, query, false, true, false, usePersistentStorage);
        // Makes the cache the list returned to the caller. Later async operations on recipients
        // modify it, and earlier results of getRecipients() go stale.
        recipients = (List<Recipient>) (List) result;
        return result;
    }

    /**
     * this list is only up to date after one of the load or post methods for recipients has finished.
     * 
     * @return a list of all attached Recipients.
     */
    public List<Recipient> getRecipients() {
        return recipients;
    }

    /**
     * Returns the number of all attached Recipients matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the number of all attached Recipients matching the query parameter.
     * @throws QuaveraRequestException
     */
    public final long getRecipientsCount(String query) throws QuaveraRequestException {
        // Built from this Message's href, e.g. "<href>/recipients/count".
        String countHref = getHref() + "/recipients/count";
        return Datastore.getInstance().countFromServer(countHref, Recipient.class, query, false, false);
    }

    /**
     * Returns asynchronously the number of all attached Recipients matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param listAOMCallback receives the number of matching Recipients
     * @return the AOMTask of the request
     */
    public AOMTask<Long> getRecipientsCountAsync(String query, AOMCallback<Long> listAOMCallback) {
        String countHref = getHref() + "/recipients/count";
        return Datastore.getInstance().countFromServerAsync(countHref, Recipient.class, query, false, listAOMCallback);
    }

    /**
     * fetches asynchronously the attached Recipients matching the query and sets the list returned by {@link Message#getRecipients()}.<br>
     * The offline usage configured for the Recipient class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param callback called when the loading has finished
     * @deprecated use the other methods
     */
    @Deprecated
    public void loadRecipientsAsync(String query, final AOMEmptyCallback callback) {
        // Adapter to the list callback. The result is visible only through getRecipients().
        AOMCallback<List<Recipient>> cb = new AOMCallback<List<Recipient>>() {

            @Override
            public void isDone(List<Recipient> result, QuaveraRequestException exception) {
                //not needed
            }

            @Override
            public void isDone(List<Recipient> result, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                if (e == null) {
                    recipients.clear();
                    recipients.addAll(result);
                }
                if (callback != null) {
                    callback.isDone(isRetrievedFromStorage, e);
                } else if (e != null) {
                    Log.e("Message", "Error occurred: " + e.getMessage(), e);
                }

            }
        };
        loadRecipientsAsync(query, cb);

    }

    /**
     * fetches asynchronously the attached Recipients matching the query parameter.<br>
     * The offline usage configured for the Recipient class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public AOMTask<List<Recipient>> loadRecipientsAsync(String query, AOMCallback<List<Recipient>> callback) {
        return loadRecipientsAsync(Recipient.class, query, callback);
    }

    /**
     * fetches asynchronously the attached Recipients matching the query parameter.<br>
     * The offline usage configured for the reference class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public <T extends Recipient> AOMTask<List<T>> loadRecipientsAsync(Class<T> referenceClass, String query, AOMCallback<List<T>> callback) {
        return loadRecipientsAsync(referenceClass, query, callback, Datastore.getOfflineUsageForClass(referenceClass));
    }

    /**
     * fetches asynchronously the attached Recipients matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public AOMTask<List<Recipient>> loadRecipientsAsync(String query, AOMCallback<List<Recipient>> callback, boolean usePersistentStorage) {
        return loadRecipientsAsync(Recipient.class, query, callback, usePersistentStorage);
    }

    /**
     * fetches asynchronously the attached Recipients matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public <T extends Recipient> AOMTask<List<T>> loadRecipientsAsync(Class<T> referenceClass, String query, final AOMCallback<List<T>> callback,
            boolean usePersistentStorage) {
        AOMTask<List<T>> task = null;
        String refUrl = data.optString("recipientsHref");
        // Without recipientsHref the error is delivered synchronously, or logged, and no task is
        // created.
        if (TextUtils.isEmpty(refUrl)) {
            if (callback != null) {
                callback.isDone(null, false, new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200));
            } else {
                Log.e("Message", "Error occurred: " + com.quavera.frontend.Status.ATTACHED_HREF_MISSING.getReasonPhrase());
            }
        } else {
            AOMCallback<List<T>> cb = new AOMCallback<List<T>>() {

                @Override
                public void isDone(List<T> result, QuaveraRequestException exception) {
                    //not needed
                }

                @Override
                public void isDone(List<T> result, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    // Refills the cache in place on success. On error it stays unchanged.
                    if (e == null) {
                        recipients.clear();
                        recipients.addAll(result);
                    }
                    if (callback != null) {
                        callback.isDone(result, isRetrievedFromStorage, e);
                    } else if (e != null) {
                        Log.e("Message", "Error occurred: " + e.getMessage(), e);
                    }

                }
            };
            task = Datastore.getInstance().loadFromServerAsync(refUrl, referenceClass, query, false, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * adds a reference to the given Recipient to the current object, using the offline usage configured for the Recipient class.<br>
     * If the referenced object was not saved before, an exception is thrown.
     * 
     * @param refData the new referenced object
     * @return the href of the referenced object
     * @throws QuaveraRequestException 
     */
    public String postRecipients(Recipient refData) throws QuaveraRequestException {
        return postRecipients(refData, Datastore.getOfflineUsageForClass(Recipient.class));
    }

    /**
     * adds a reference to the given Recipient to the current object.<br>
     * If the referenced object was not saved before, an exception is thrown.
     * 
     * @param refData the new referenced object
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the href of the referenced object
     * @throws QuaveraRequestException 
     */
    public String postRecipients(Recipient refData, boolean usePersistentStorage) throws QuaveraRequestException {
        String href = refData.getHref();
        // Rejects an unsaved reference before any request.
        if (TextUtils.isEmpty(href)) {
            throw new QuaveraRequestException(com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201);
        }

        String refHref;
        if (Datastore.getInstance().sendOffline("POST")) {
            refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "recipients", true,
                    usePersistentStorage);
        } else {
            refHref = Datastore.getInstance().postOnServer(data.optString("recipientsHref"), refData, true, usePersistentStorage);
        }

        // Caches only when an href came back and is not already listed.
        if (!TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(recipients, refHref)) {
            recipients.add(refData);
        }
        return href;
    }

    /**
     * adds asynchronously a reference to the given Recipient to the current object.<br>
     * If the referenced object was not saved before, the callback receives an exception.
     * @deprecated use the other methods
     * @param refData the new referenced object
     * @param callback called when the reference was added or an error occurred
     */
    @Deprecated
    public void postRecipientsAsync(final Recipient refData, final AOMEmptyCallback callback) {
        // Adapter to the String callback. The href is dropped and the cache is updated as in the
        // non-deprecated variant.
        AOMCallback<String> cb = new AOMCallback<String>() {

            @Override
            public void isDone(String result, QuaveraRequestException exception) {
                //not needed
            }

            @Override
            public void isDone(String refHref, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                if (e == null && !TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(recipients, refHref)) {
                    recipients.add(refData);
                }
                if (callback != null) {
                    callback.isDone(isRetrievedFromStorage, e);
                } else if (e != null) {
                    Log.e("Message", "Exception was thrown: " + e.getMessage(), e);
                } else {
                    Log.e("Message", "Exception was thrown during posting the reference to the object.");
                }
            }
        };

        postRecipientsAsync(refData, cb);
    }

    /**
     * adds asynchronously a reference to the given Recipient to the current object, using the offline usage configured for the Message class.
     * 
     * @param refData the new referenced object
     * @param callback receives the href of the reference or an error
     * @return the AOMTask of the request, or null if no request to the server was made
     */
    public AOMTask<String> postRecipientsAsync(Recipient refData, AOMCallback<String> callback) {
        // Uses the offline setting of this Message's class, not that of Recipient as in
        // postRecipients.
        return postRecipientsAsync(refData, callback, Datastore.getOfflineUsageForClass(getClass()));
    }

    /**
     * adds asynchronously a reference to the given Recipient to the current object.
     * 
     * @param refData the new referenced object
     * @param callback receives the href of the reference or an error
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if no request to the server was made
     */
    public AOMTask<String> postRecipientsAsync(final Recipient refData, final AOMCallback<String> callback, boolean usePersistentStorage) {
        AOMTask<String> task = null;
        String href = refData.getHref();
        // An unsaved reference is reported synchronously to the callback, or logged. No request is
        // made, and null is returned.
        if (TextUtils.isEmpty(href)) {
            if (callback != null) {
                callback.isDone(null, false, new QuaveraRequestException(com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201));
            } else {
                Log.e("Message", "Error occurred: " + com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING.getReasonPhrase());
            }
        } else if (Datastore.getInstance().sendOffline("POST")) {
            // Offline path: queued under attribute "recipients". The cache is updated and success
            // reported at once, and the task stays null.
            String refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "recipients",
                    true, usePersistentStorage);
            // Avoids a second cache entry for the same href.
            if (!ModelHelper.containsHref(recipients, refHref)) {
                recipients.add(refData);
            }
            // Called synchronously, before the method returns null.
            if (callback != null) {
                callback.isDone(refHref, false, null);
            }
        } else {

            // Online path: the cache is updated only on an error-free answer with a non-empty
            // href, before the caller is notified.
            AOMCallback<String> cb = new AOMCallback<String>() {

                @Override
                public void isDone(String result, QuaveraRequestException exception) {
                    //not needed
                }

                @Override
                public void isDone(String refHref, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    if (e == null && !TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(recipients, refHref)) {
                        recipients.add(refData);
                    }
                    if (callback != null) {
                        callback.isDone(refHref, isRetrievedFromStorage, e);
                    } else if (e != null) {
                        Log.e("Message", "Exception was thrown: " + e.getMessage(), e);
                    } else {
                        Log.e("Message", "Exception was thrown during posting the object.");
                    }
                }
            };
            // Posts to recipientsHref from data; this is the only branch that returns a task.
            task = Datastore.getInstance().postOnServerAsync(data.optString("recipientsHref"), refData, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * removes the reference to the given Recipient from the current object, using the offline usage configured for the Recipient class.
     * @param refData the specific Recipient
     * @throws QuaveraRequestException 
     */
    public void removeRecipients(Recipient refData) throws QuaveraRequestException {
        removeRecipients(refData, Datastore.getOfflineUsageForClass(Recipient.class));
    }

    /**
     * removes the reference to the given Recipient from the current object.
     * @param refData the specific Recipient
     * @param usePersistentStorage whether the persistent storage should be used.
     * @throws QuaveraRequestException 
     */
    public void removeRecipients(Recipient refData, boolean usePersistentStorage) throws QuaveraRequestException {
        // The id is the href's last path segment. refData needs an href, or this throws
        // NullPointerException.
        String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
        if (Datastore.getInstance().sendOffline("DELETE")) {
            Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "recipients", true,
                    usePersistentStorage);
        } else {
            Datastore.getInstance().deleteOnServer(data.optString("recipientsHref") + "/" + id, true, usePersistentStorage);
        }
        // Runs only after a request that did not throw, so on failure the entry stays cached.
        recipients.remove(refData);
    }

    /**
     * removes asynchronously the reference to the given Recipient from the current object, using the offline usage configured for the Recipient class.
     * 
     * @param refData the specific Recipient
     * @param callback called when the reference was removed or an error occurred; on error the reference is kept in the local list.
     * @return the AOMTask of the request, or null if the task was queued offline
     */
    public AOMTask<Void> removeRecipientsAsync(final Recipient refData, final AOMEmptyCallback callback) {
        return removeRecipientsAsync(refData, callback, Datastore.getOfflineUsageForClass(Recipient.class));
    }

    /**
     * removes asynchronously the reference to the given Recipient from the current object.
     * 
     * @param refData the specific Recipient
     * @param callback called when the reference was removed or an error occurred; on error the reference is kept in the local list.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the task was queued offline
     */
    public AOMTask<Void> removeRecipientsAsync(final Recipient refData, final AOMEmptyCallback callback, boolean usePersistentStorage) {
        AOMTask<Void> task = null;
        // Id is the last segment of refData's href. A null href throws here before anything is
        // queued or sent.
        String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
        // Offline: queued, cache updated and success reported immediately. No task is returned.
        if (Datastore.getInstance().sendOffline("DELETE")) {
            Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "recipients", true,
                    usePersistentStorage);
            recipients.remove(refData);
            if (callback != null) {
                callback.isDone(false, null);
            }
        } else {
            AOMEmptyCallback cb = new AOMEmptyCallback() {

                @Override
                public void isDone(QuaveraRequestException e) {
                    //not needed
                }

                @Override
                public void isDone(boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    if (e == null) {
                        recipients.remove(refData);
                    }
                    if (callback != null) {
                        // Errors go only to the callback; they are not logged.
                        callback.isDone(isRetrievedFromStorage, e);
                    }
                }
            };
            // Deletes by id under recipientsHref.
            task = Datastore.getInstance().deleteOnServerAsync(data.optString("recipientsHref") + "/" + id, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * removes all stored referenced Recipients of the current object from the persistent storage.
     * 
     * @param query the query the stored collection was fetched with.
     * @return the number of deleted entries
     */
    public int deleteRecipientsFromStorage(String query) {
        String refUrl = data.optString("recipientsHref");
        StringBuilder sb = new StringBuilder(refUrl);
        // Key format: "<recipientsHref>?withReferencedHrefs=false&q=" plus the query. A null query
        // adds nothing.
        sb.append("?withReferencedHrefs=false&q=");
        if (query != null) {
            sb.append(query);
        }

        String fullUrl = sb.toString();
        return Datastore.getInstance().deleteCollectionFromStorage(fullUrl);
    }

    /**
     * Returns the "result" field parsed into a map.
     * 
     * @return the parsed result, or an empty map if no result is set
     */
    public Map getResult() {
        Map map = new HashMap();
        // Without a "result" key a new empty HashMap is returned rather than null.
        if (data.has("result")) {
            try {
                // The JSONException from the conversion is rethrown unchecked, so the getter needs
                // no throws clause.
                map = JsonHelper.toMap(data.optJSONObject("result"));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return map;
    }

    public String getReturnPathDomain() {
        return data.optString("returnPathDomain");
    }

    public void setReturnPathDomain(String returnPathDomain) {
        try {
            data.put("returnPathDomain", returnPathDomain);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public String getSigningDomain() {
        return data.optString("signingDomain");
    }

    public void setSigningDomain(String signingDomain) {
        try {
            data.put("signingDomain", signingDomain);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public String getSubaccount() {
        return data.optString("subaccount");
    }

    public void setSubaccount(String subaccount) {
        try {
            data.put("subaccount", subaccount);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public String getSubject() {
        return data.optString("subject");
    }

    public void setSubject(String subject) {
        // Same pattern as setBccAddress: null removes the key.
        try {
            data.put("subject", subject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * returns the attached TemplateContents matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the attached TemplateContents matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public List<TemplateContent> loadTemplateContent(String query) throws QuaveraRequestException {
        return loadTemplateContent(TemplateContent.class, query);
    }

    /**
     * returns the attached TemplateContents matching the query parameter, using the offline usage configured for the reference class.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the attached TemplateContents matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public <T extends TemplateContent> List<T> loadTemplateContent(Class<T> referenceClass, String query) throws QuaveraRequestException {
        return loadTemplateContent(referenceClass, query, Datastore.getOfflineUsageForClass(referenceClass));
    }

    /**
     * returns the attached TemplateContents matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the attached TemplateContents matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public List<TemplateContent> loadTemplateContent(String query, boolean usePersistentStorage) throws QuaveraRequestException {
        return loadTemplateContent(TemplateContent.class, query, usePersistentStorage);
    }

    /**
     * returns the attached TemplateContents matching the query parameter.<br>
     * This method synchronously fetches the data from the server or, if selected, from the device's persistent storage.<br>
     * You may provide the query parameter in the following format: /?q=
     * <p/>
     * <b>Warning:</b> Calling this method from the UI Thread can result in a bad performance.
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the attached TemplateContents matching the query parameter.
     * @throws QuaveraRequestException 
     */
    public <T extends TemplateContent> List<T> loadTemplateContent(Class<T> referenceClass, String query, boolean usePersistentStorage)
            throws QuaveraRequestException {
        String refUrl = data.optString("templateContentHref");
        // Fails before any request when data has no templateContentHref.
        if (TextUtils.isEmpty(refUrl)) {
            throw new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200);
        }
        List<T> result = Datastore.getInstance().loadFromServer(refUrl, referenceClass, query, false, true, false, usePersistentStorage);
        // Makes the cache the list returned to the caller. Later async operations on template
        // content modify it, and earlier results of getTemplateContent() go stale.
        templateContent = (List<TemplateContent>) (List) result;
        return result;
    }

    /**
     * this list is only up to date after one of the load or post methods for template content has finished.
     * 
     * @return a list of all attached TemplateContents.
     */
    public List<TemplateContent> getTemplateContent() {
        return templateContent;
    }

    /**
     * Returns the number of all attached TemplateContents matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the number of all attached TemplateContents matching the query parameter.
     * @throws QuaveraRequestException
     */
    public final long getTemplateContentCount(String query) throws QuaveraRequestException {
        // Built from this Message's href, e.g. "<href>/templateContent/count".
        String countHref = getHref() + "/templateContent/count";
        return Datastore.getInstance().countFromServer(countHref, TemplateContent.class, query, false, false);
    }

    /**
     * Returns asynchronously the number of all attached TemplateContents matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param listAOMCallback receives the number of matching TemplateContents
     * @return the AOMTask of the request
     */
    public AOMTask<Long> getTemplateContentCountAsync(String query, AOMCallback<Long> listAOMCallback) {
        String countHref = getHref() + "/templateContent/count";
        return Datastore.getInstance().countFromServerAsync(countHref, TemplateContent.class, query, false, listAOMCallback);
    }

    /**
     * fetches asynchronously the attached TemplateContents matching the query and sets the list returned by {@link Message#getTemplateContent()}.<br>
     * The offline usage configured for the TemplateContent class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param callback called when the loading has finished
     * @deprecated use the other methods
     */
    @Deprecated
    public void loadTemplateContentAsync(String query, final AOMEmptyCallback callback) {
        // Adapter to the list callback. The result is visible only through getTemplateContent().
        AOMCallback<List<TemplateContent>> cb = new AOMCallback<List<TemplateContent>>() {

            @Override
            public void isDone(List<TemplateContent> result, QuaveraRequestException exception) {
                //not needed
            }

            @Override
            public void isDone(List<TemplateContent> result, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                if (e == null) {
                    templateContent.clear();
                    templateContent.addAll(result);
                }
                if (callback != null) {
                    callback.isDone(isRetrievedFromStorage, e);
                } else if (e != null) {
                    Log.e("Message", "Error occurred: " + e.getMessage(), e);
                }

            }
        };
        loadTemplateContentAsync(query, cb);

    }

    /**
     * fetches asynchronously the attached TemplateContents matching the query parameter.<br>
     * The offline usage configured for the TemplateContent class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public AOMTask<List<TemplateContent>> loadTemplateContentAsync(String query, AOMCallback<List<TemplateContent>> callback) {
        return loadTemplateContentAsync(TemplateContent.class, query, callback);
    }

    /**
     * fetches asynchronously the attached TemplateContents matching the query parameter.<br>
     * The offline usage configured for the reference class applies.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public <T extends TemplateContent> AOMTask<List<T>> loadTemplateContentAsync(Class<T> referenceClass, String query, AOMCallback<List<T>> callback) {
        return loadTemplateContentAsync(referenceClass, query, callback, Datastore.getOfflineUsageForClass(referenceClass));
    }

    /**
     * fetches asynchronously the attached TemplateContents matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public AOMTask<List<TemplateContent>> loadTemplateContentAsync(String query, AOMCallback<List<TemplateContent>> callback, boolean usePersistentStorage) {
        return loadTemplateContentAsync(TemplateContent.class, query, callback, usePersistentStorage);
    }

    /**
     * fetches asynchronously the attached TemplateContents matching the query parameter.<br>
     * You may provide the query parameter in the following format: /?q=
     * 
     * @param referenceClass the class of the referenced models.
     * @param query the parameters that should be applied during the fetching of the data.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the reference href is missing
     */
    public <T extends TemplateContent> AOMTask<List<T>> loadTemplateContentAsync(Class<T> referenceClass, String query, final AOMCallback<List<T>> callback,
            boolean usePersistentStorage) {
        AOMTask<List<T>> task = null;
        String refUrl = data.optString("templateContentHref");
        // Without templateContentHref the error is delivered synchronously, or logged, and no task
        // is created.
        if (TextUtils.isEmpty(refUrl)) {
            if (callback != null) {
                callback.isDone(null, false, new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200));
            } else {
                Log.e("Message", "Error occurred: " + com.quavera.frontend.Status.ATTACHED_HREF_MISSING.getReasonPhrase());
            }
        } else {
            AOMCallback<List<T>> cb = new AOMCallback<List<T>>() {

                @Override
                public void isDone(List<T> result, QuaveraRequestException exception) {
                    //not needed
                }

                @Override
                public void isDone(List<T> result, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    // Refills the cache in place on success. On error it stays unchanged.
                    if (e == null) {
                        templateContent.clear();
                        templateContent.addAll(result);
                    }
                    if (callback != null) {
                        callback.isDone(result, isRetrievedFromStorage, e);
                    } else if (e != null) {
                        Log.e("Message", "Error occurred: " + e.getMessage(), e);
                    }

                }
            };
            task = Datastore.getInstance().loadFromServerAsync(refUrl, referenceClass, query, false, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * adds a reference to the given TemplateContent to the current object, using the offline usage configured for the TemplateContent class.<br>
     * If the referenced object was not saved before, an exception is thrown.
     * 
     * @param refData the new referenced object
     * @return the href of the referenced object
     * @throws QuaveraRequestException 
     */
    public String postTemplateContent(TemplateContent refData) throws QuaveraRequestException {
        return postTemplateContent(refData, Datastore.getOfflineUsageForClass(TemplateContent.class));
    }

    /**
     * adds a reference to the given TemplateContent to the current object.<br>
     * If the referenced object was not saved before, an exception is thrown.
     * 
     * @param refData the new referenced object
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the href of the referenced object
     * @throws QuaveraRequestException 
     */
    public String postTemplateContent(TemplateContent refData, boolean usePersistentStorage) throws QuaveraRequestException {
        String href = refData.getHref();
        // Rejects an unsaved reference before any request.
        if (TextUtils.isEmpty(href)) {
            throw new QuaveraRequestException(com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201);
        }

        String refHref;
        if (Datastore.getInstance().sendOffline("POST")) {
            refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "templateContent", true,
                    usePersistentStorage);
        } else {
            refHref = Datastore.getInstance().postOnServer(data.optString("templateContentHref"), refData, true, usePersistentStorage);
        }

        // Caches only when an href came back and is not already listed.
        if (!TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(templateContent, refHref)) {
            templateContent.add(refData);
        }
        return href;
    }

    /**
     * adds asynchronously a reference to the given TemplateContent to the current object.<br>
     * If the referenced object was not saved before, the callback receives an exception.
     * @deprecated use the other methods
     * @param refData the new referenced object
     * @param callback called when the reference was added or an error occurred
     */
    @Deprecated
    public void postTemplateContentAsync(final TemplateContent refData, final AOMEmptyCallback callback) {
        // Adapter to the String callback. The href is dropped and the cache is updated as in the
        // non-deprecated variant.
        AOMCallback<String> cb = new AOMCallback<String>() {

            @Override
            public void isDone(String result, QuaveraRequestException exception) {
                //not needed
            }

            @Override
            public void isDone(String refHref, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                if (e == null && !TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(templateContent, refHref)) {
                    templateContent.add(refData);
                }
                if (callback != null) {
                    callback.isDone(isRetrievedFromStorage, e);
                } else if (e != null) {
                    Log.e("Message", "Exception was thrown: " + e.getMessage(), e);
                } else {
                    Log.e("Message", "Exception was thrown during posting the reference to the object.");
                }
            }
        };

        postTemplateContentAsync(refData, cb);
    }

    /**
     * adds asynchronously a reference to the given TemplateContent to the current object, using the offline usage configured for the Message class.
     * 
     * @param refData the new referenced object
     * @param callback receives the href of the reference or an error
     * @return the AOMTask of the request, or null if no request to the server was made
     */
    public AOMTask<String> postTemplateContentAsync(TemplateContent refData, AOMCallback<String> callback) {
        // Uses the offline setting of this Message's class, not that of TemplateContent as in
        // postTemplateContent.
        return postTemplateContentAsync(refData, callback, Datastore.getOfflineUsageForClass(getClass()));
    }

    /**
     * adds asynchronously a reference to the given TemplateContent to the current object.
     * 
     * @param refData the new referenced object
     * @param callback receives the href of the reference or an error
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if no request to the server was made
     */
    public AOMTask<String> postTemplateContentAsync(final TemplateContent refData, final AOMCallback<String> callback, boolean usePersistentStorage) {
        AOMTask<String> task = null;
        String href = refData.getHref();
        // An unsaved reference is reported synchronously to the callback, or logged. No request is
        // made, and null is returned.
        if (TextUtils.isEmpty(href)) {
            if (callback != null) {
                callback.isDone(null, false, new QuaveraRequestException(com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201));
            } else {
                Log.e("Message", "Error occurred: " + com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING.getReasonPhrase());
            }
        } else if (Datastore.getInstance().sendOffline("POST")) {
            // Offline path: queued under attribute "templateContent". The cache is updated and
            // success reported at once, and the task stays null.
            String refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "templateContent",
                    true, usePersistentStorage);
            // Avoids a second cache entry for the same href.
            if (!ModelHelper.containsHref(templateContent, refHref)) {
                templateContent.add(refData);
            }
            // Called synchronously, before the method returns null.
            if (callback != null) {
                callback.isDone(refHref, false, null);
            }
        } else {

            // Online path: the cache is updated only on an error-free answer with a non-empty
            // href, before the caller is notified.
            AOMCallback<String> cb = new AOMCallback<String>() {

                @Override
                public void isDone(String result, QuaveraRequestException exception) {
                    //not needed
                }

                @Override
                public void isDone(String refHref, boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    if (e == null && !TextUtils.isEmpty(refHref) && !ModelHelper.containsHref(templateContent, refHref)) {
                        templateContent.add(refData);
                    }
                    if (callback != null) {
                        callback.isDone(refHref, isRetrievedFromStorage, e);
                    } else if (e != null) {
                        Log.e("Message", "Exception was thrown: " + e.getMessage(), e);
                    } else {
                        Log.e("Message", "Exception was thrown during posting the object.");
                    }
                }
            };
            // Posts to templateContentHref from data; this is the only branch that returns a task.
            task = Datastore.getInstance().postOnServerAsync(data.optString("templateContentHref"), refData, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * removes the reference to the given TemplateContent from the current object, using the offline usage configured for the TemplateContent class.
     * @param refData the specific TemplateContent
     * @throws QuaveraRequestException 
     */
    public void removeTemplateContent(TemplateContent refData) throws QuaveraRequestException {
        removeTemplateContent(refData, Datastore.getOfflineUsageForClass(TemplateContent.class));
    }

    /**
     * removes the reference to the given TemplateContent from the current object.
     * @param refData the specific TemplateContent
     * @param usePersistentStorage whether the persistent storage should be used.
     * @throws QuaveraRequestException 
     */
    public void removeTemplateContent(TemplateContent refData, boolean usePersistentStorage) throws QuaveraRequestException {
        // The id is the href's last path segment. refData needs an href, or this throws
        // NullPointerException.
        String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
        if (Datastore.getInstance().sendOffline("DELETE")) {
            Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "templateContent", true,
                    usePersistentStorage);
        } else {
            Datastore.getInstance().deleteOnServer(data.optString("templateContentHref") + "/" + id, true, usePersistentStorage);
        }
        // Runs only after a request that did not throw, so on failure the entry stays cached.
        templateContent.remove(refData);
    }

    /**
     * removes asynchronously the reference to the given TemplateContent from the current object, using the offline usage configured for the TemplateContent class.
     * 
     * @param refData the specific TemplateContent
     * @param callback called when the reference was removed or an error occurred; on error the reference is kept in the local list.
     * @return the AOMTask of the request, or null if the task was queued offline
     */
    public AOMTask<Void> removeTemplateContentAsync(final TemplateContent refData, final AOMEmptyCallback callback) {
        return removeTemplateContentAsync(refData, callback, Datastore.getOfflineUsageForClass(TemplateContent.class));
    }

    /**
     * removes asynchronously the reference to the given TemplateContent from the current object.
     * 
     * @param refData the specific TemplateContent
     * @param callback called when the reference was removed or an error occurred; on error the reference is kept in the local list.
     * @param usePersistentStorage whether the persistent storage should be used.
     * @return the AOMTask of the request, or null if the task was queued offline
     */
    public AOMTask<Void> removeTemplateContentAsync(final TemplateContent refData, final AOMEmptyCallback callback, boolean usePersistentStorage) {
        AOMTask<Void> task = null;
        // Id is the last segment of refData's href. A null href throws here before anything is
        // queued or sent.
        String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
        // Offline: queued, cache updated and success reported immediately. No task is returned.
        if (Datastore.getInstance().sendOffline("DELETE")) {
            Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "templateContent", true,
                    usePersistentStorage);
            templateContent.remove(refData);
            if (callback != null) {
                callback.isDone(false, null);
            }
        } else {
            AOMEmptyCallback cb = new AOMEmptyCallback() {

                @Override
                public void isDone(QuaveraRequestException e) {
                    //not needed
                }

                @Override
                public void isDone(boolean isRetrievedFromStorage, QuaveraRequestException e) {
                    if (e == null) {
                        templateContent.remove(refData);
                    }
                    if (callback != null) {
                        // Errors go only to the callback; they are not logged.
                        callback.isDone(isRetrievedFromStorage, e);
                    }
                }
            };
            // Deletes by id under templateContentHref.
            task = Datastore.getInstance().deleteOnServerAsync(data.optString("templateContentHref") + "/" + id, true, usePersistentStorage, cb);
        }
        return task;
    }

    /**
     * removes all stored referenced TemplateContents of the current object from the persistent storage.
     * 
     * @param query the query the stored collection was fetched with.
     * @return the number of deleted entries
     */
    public int deleteTemplateContentFromStorage(String query) {
        String refUrl = data.optString("templateContentHref");
        StringBuilder sb = new StringBuilder(refUrl);
        // Key format: "<templateContentHref>?withReferencedHrefs=false&q=" plus the query. A null
        // query adds nothing.
        sb.append("?withReferencedHrefs=false&q=");
        if (query != null) {
            sb.append(query);
        }

        String fullUrl = sb.toString();
        return Datastore.getInstance().deleteCollectionFromStorage(fullUrl);
    }

    public String getTemplateName() {
        return data.optString("templateName");
    }

    public void setTemplateName(String templateName) {
        try {
            data.put("templateName", templateName);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public String getText() {
        return data.optString("text");
    }

    public void setText(String text) {
        try {
            data.put("text", text);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public String getTrackingDomain() {
        return data.optString("trackingDomain");
    }

    public void setTrackingDomain(String trackingDomain) {
        try {
            data.put("trackingDomain", trackingDomain);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * invokes the method sendMessage of this Message on the server.<br>
     * The offline usage configured for the Message class applies.
     * 
     * @param argument the parameter of the method.
     * @throws QuaveraRequestException 
     */
    public void sendMessage(String argument) throws QuaveraRequestException {
        // Server method arguments are sent as a JSON array, e.g. argument "x" becomes the body
        // ["x"].
        JSONArray methodParameter = new JSONArray();
        methodParameter.put(argument);
        // getHref() is concatenated unchecked, so the Message should be saved before the method is
        // invoked.
        Datastore.getInstance().updateOnServer(getHref() + "/method/sendMessage", methodParameter.toString(), false,
                Datastore.getOfflineUsageForClass(getClass()));
    }

    /**
     * invokes the method sendMessage of this Message on the server asynchronously.<br>
     * The offline usage configured for the Message class applies.
     * 
     * @param argument the parameter of the method.
     * @param callback called when the operation has finished.
     * @return the AOMTask of the request
     */
    public AOMTask<Void> sendMessageAsync(String argument, AOMEmptyCallback callback) {
        JSONArray methodParameter = new JSONArray();
        methodParameter.put(argument);
        return Datastore.getInstance().updateOnServerAsync(getHref() + "/method/sendMessage", methodParameter.toString(), false,
                Datastore.getOfflineUsageForClass(getClass()), callback);
    }

    /**
     * invokes the method sendMessageWithTemplate of this Message on the server.<br>
     * The offline usage configured for the Message class applies.
     * 
     * @param argument the parameter of the method.
     * @throws QuaveraRequestException 
     */
    public void sendMessageWithTemplate(String argument) throws QuaveraRequestException {
        // Same single-element array format as sendMessage.
        JSONArray methodParameter = new JSONArray();
        methodParameter.put(argument);
        Datastore.getInstance().updateOnServer(getHref() + "/method/sendMessageWithTemplate", methodParameter.toString(), false,
                Datastore.getOfflineUsageForClass(getClass()));
    }

    /**
     * invokes the method sendMessageWithTemplate of this Message on the server asynchronously.<br>
     * The offline usage configured for the Message class applies.
     * 
     * @param argument the parameter of the method.
     * @param callback called when the operation has finished.
     * @return the AOMTask of the request
     */
    public AOMTask<Void> sendMessageWithTemplateAsync(String argument, AOMEmptyCallback callback) {
        JSONArray methodParameter = new JSONArray();
        methodParameter.put(argument);
        return Datastore.getInstance().updateOnServerAsync(getHref() + "/method/sendMessageWithTemplate", methodParameter.toString(), false,
                Datastore.getOfflineUsageForClass(getClass()), callback);
    }

    /**
     * Deletes the stored data of this model that was retrieved <b>without</b> referenced objects 
     * from the persistent storage.
     *
     * @param query the query the stored collection was fetched with.
     * @return the number of deleted entries.
     */
    public static int deleteAllFromStorage(String query) {
        // Matches only collections fetched without referenced hrefs; data from
        // getMessagesWithReferencedHrefs stays stored.
        return deleteAllFromStorage(false, query);
    }

    /**
     * Deletes the stored data of this model that was retrieved <b>with</b> referenced objects 
     * from the persistent storage.
     *
     * @param query the query the stored collection was fetched with.
     * @return the number of deleted entries.
     */
    public static int deleteAllFromStorageWithReferencedHrefs(String query) {
        // Matches only collections fetched with referenced hrefs.
        return deleteAllFromStorage(true, query);
    }

    private static int deleteAllFromStorage(boolean withReferencedHrefs, String query) {
        final Message model = new Message();
        // The key has to be built as when the collection was stored, so the flag and the query
        // must match the original fetch.
        String collectionHref = Datastore.getInstance().createModelHrefWithParams(model.getModuleName(), model.getSimpleName(), withReferencedHrefs, query);
        return Datastore.getInstance().deleteCollectionFromStorage(collectionHref);
    }
}
