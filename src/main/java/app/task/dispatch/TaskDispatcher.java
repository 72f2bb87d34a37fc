/*
 * Runs one job chosen by an integer kind, using three untyped object slots whose meaning changes
 * with that kind. run switches on the kind. Some jobs it handles inline, and others it hands to
 * private helpers: filtering an event through an EES engine, fetching the app instance id, setting
 * up components and a secure key, and acknowledging a notification message. The inline jobs save a
 * camera image, delay before sending a crash report, serve secure storage channel calls, settle an
 * uploaded measurement batch, update properties, post a callable's result to a handler and replay
 * lifecycle callbacks. No state lives here beyond the kind and the three slots. The constructors
 * differ only in which slots they fill and in what order.
 */
package app.task.dispatch;

import measurement.AppInstanceIdStore;
import measurement.AppRequest;
import measurement.BatchUploadResult;
import measurement.BatchUploader;
import measurement.ConditionalProperty;
import measurement.ConfigFlag;
import measurement.ConfigFlags;
import measurement.ConsentType;
import measurement.DeviceStore;
import measurement.EventCache;
import measurement.EventParams;
import measurement.EventParcel;
import measurement.EventProcessor;
import measurement.EventUtils;
import measurement.Logger;
import measurement.MeasurementConfig;
import measurement.MeasurementDatabase;
import measurement.MeasurementManager;
import measurement.MeasurementService;
import measurement.ParameterUtils;
import measurement.QueuedBatch;
import measurement.ServiceEvent;
import measurement.ServiceLocator;
import measurement.SgtmBackoffState;
import measurement.UploadQueueSink;
import measurement.UploadStatus;
import measurement.UploadType;

import android.app.KeyguardManager;
import android.app.job.JobParameters;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.Image;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.internal.measurement.zzaa;
import com.google.android.gms.internal.measurement.zzc;
import com.google.android.gms.internal.measurement.zzcy;
import com.google.android.gms.internal.measurement.zzd;
import com.google.android.gms.internal.measurement.zzgo;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.security.KeyStoreException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import capture.ImageSaver;
import channel.ChannelCall;
import channel.MethodResult;
import ciphers.AlgorithmPair;
import codec.StringCodec;
import common.Checks;
import exec.ExecutorHelper;
import gallery.ImageGallery;
import handlers.HandlerRunnable;
import jobs.JobHolder;
import lifecycle.LifecycleTarget;
import listeners.TaskListener;
import messaging.DirectExecutor;
import messaging.InstanceIdManager;
import messaging.PushTask;
import messaging.ServiceIntent;
import registry.ClassRegistry;
import registry.Registration;
import reports.CrashReport;
import runnables.ContextTask;
import securestorage.SecureStorageHandler;
import security.ComponentBundle;
import security.ContextComponent;
import security.ContextMonitor;
import security.ContextObserver;
import security.KeyStoreFailure;
import security.ListenerManager;
import security.PackageScanner;
import security.SecureKey;
import security.SecureKeys;
import security.SecureStorage;
import sending.RetryPolicy;
import state.LifecycleState;
import storage.SharedPrefsStorage;
import work.MessageSender;
import work.PackageTask;

/**
 * Runnable that performs one of several tasks, selected by {@link #kind}, on the objects it holds.
 */
public final class TaskDispatcher implements Runnable {
    /**
     * Fixed at construction. run gives each value from 0 to 16 its own branch and sends every
     * other value to the lifecycle replay branch.
     */
    public final int kind;
    /**
     * Each branch casts these three slots to the types it expects, so the objects stored must
     * match the kind. A mismatch surfaces as a ClassCastException only when run executes.
     */
    public Object first;
    public Object second;
    public Object third;

    /**
     * Selects the callable job but leaves all three slots null, so they must be assigned through
     * the public fields before run is called, or the casts in that branch dereference null.
     */
    public TaskDispatcher() {
        this.kind = 12;
    }

    /**
     * Sends one event to the processor, possibly renamed, possibly edited by the app's EES engine,
     * and followed by any events that engine created. Every early exit still dispatches the event
     * as it stands at that point, so an event is never dropped here.
     */
    private final void processEventWithEes() {
        EventProcessor processor = (EventProcessor) this.third;
        EventParcel processedEvent = (EventParcel) this.first;
        MeasurementManager measurementManager = processor.manager;
        // Campaign events whose source param is one of the two referrer values are swapped for a
        // renamed copy before any engine sees them.
        if ("_cmp".equals(processedEvent.name)) {
            EventParams extras = processedEvent.params;
            if (extras != null && extras.bundle.size() != 0) {
                String campaignSource = extras.bundle.getString("_cis");
                if ("referrer broadcast".equals(campaignSource) || "referrer API".equals(campaignSource)) {
                    measurementManager.logger().debug.logWithValue(processedEvent.toString(), "Event has been filtered ");
                    // Only the name changes; params, origin and timestamp are carried over. For
                    // example, a _cmp event with _cis set to "referrer API" leaves this block as a
                    // _cmpx event.
                    processedEvent = new EventParcel("_cmpx", extras, processedEvent.origin, processedEvent.timestamp);
                }
            }
        }
        String eventName = processedEvent.name;
        AppRequest appRequest = (AppRequest) this.second;
        ConfigFlag eesFlag = ConfigFlags.eesWithoutConfig;
        // When the flag reads false, the app must also have a stored EES config with a nonzero zza
        // value. Otherwise the event is dispatched untouched. When the flag is true, this config
        // check is skipped and only the engine lookup below decides.
        if (!((Boolean) eesFlag.get(null)).booleanValue()) {
            EventCache eventCache = measurementManager.eventCache;
            MeasurementManager.checkInitialized(eventCache);
            String appId = appRequest.appId;
            if (TextUtils.isEmpty(appId)) {
                processor.dispatchEvent(processedEvent, appRequest);
                return;
            }
            zzgo eesConfig = eventCache.eesConfigs.getOrDefault(appId, null);
            // A missing config and a config whose zza is zero are treated the same way: no EES
            // processing.
            if (eesConfig == null || eesConfig.zza() == 0) {
                processor.dispatchEvent(processedEvent, appRequest);
                return;
            }
            measurementManager.logger().verbose.logWithValue(appId, "EES config found for");
        }
        EventCache eventCache = measurementManager.eventCache;
        EventUtils eventUtils = measurementManager.eventUtils;
        MeasurementManager.checkInitialized(eventCache);
        String appId = appRequest.appId;
        // An empty app id never looks up an engine, so it falls into the unloaded branch below.
        zzc engine = TextUtils.isEmpty(appId) ? null : eventCache.eesEngines.get(appId);
        if (engine == null) {
            measurementManager.logger().verbose.logWithValue(appRequest.appId, "EES not loaded for");
            processor.dispatchEvent(processedEvent, appRequest);
            return;
        }
        try {
            MeasurementManager.checkInitialized(eventUtils);
            // The params are flattened into a map, which the engine receives together with the
            // name and timestamp.
            HashMap eventParams = EventUtils.toMap(processedEvent.params.toBundle(), true);
            // The event name is translated through the two name tables. If there is no mapping,
            // the original name is passed on instead.
            String mappedName = ParameterUtils.mapName(eventName, ParameterUtils.fromNames, ParameterUtils.toNames);
            // A false result from zze means the engine declined the event, so the original is
            // dispatched unchanged.
            if (!engine.zze(new zzaa(mappedName == null ? eventName : mappedName, processedEvent.timestamp, eventParams))) {
                measurementManager.logger().verbose.logWithValue(eventName, "EES was not applied to event");
                processor.dispatchEvent(processedEvent, appRequest);
                return;
            }
        } catch (zzd unused) {
            measurementManager.logger().error.logWithTwoValues("EES error. appId, eventName", appRequest.loggedAppId, eventName);
            measurementManager.logger().verbose.logWithValue(eventName, "EES was not applied to event");
            processor.dispatchEvent(processedEvent, appRequest);
            return;
        }
        // When zzg reports an edit, the event produced by zza().zzb() replaces the one dispatched
        // below.
        if (engine.zzg()) {
            measurementManager.logger().verbose.logWithValue(eventName, "EES edited event");
            MeasurementManager.checkInitialized(eventUtils);
            processedEvent = EventUtils.toEventParcel(engine.zza().zzb());
        }
        // The main event goes out before any created events, so created events always follow their
        // source in dispatch order.
        processor.dispatchEvent(processedEvent, appRequest);
        if (engine.zzf()) {
            // Each event the engine created is converted and dispatched with the same app request
            // as the source event.
            for (zzaa createdEvent : engine.zza().zzc()) {
                measurementManager.logger().verbose.logWithValue(createdEvent.zze(), "EES logging created event");
                MeasurementManager.checkInitialized(eventUtils);
                processor.dispatchEvent(EventUtils.toEventParcel(createdEvent), appRequest);
            }
        }
    }

    /**
     * Fills the shared AtomicReference with the app instance id and wakes any thread waiting on
     * that reference's monitor. Every exit path calls notify, including the rethrow of an
     * unexpected Throwable, so a waiter is not left blocked by a missing wake-up.
     */
    private final void getAppInstanceIdBlocking() {
        AtomicReference atomicReference = (AtomicReference) this.first;
        // notify may only be called while holding the reference's monitor, so the whole body runs
        // inside this block.
        synchronized (atomicReference) {
            try {
                try {
                    BatchUploader batchUploader = (BatchUploader) this.third;
                    ServiceLocator serviceLocator = batchUploader.services;
                    DeviceStore deviceStore = serviceLocator.deviceStore;
                    ServiceLocator.checkComponent(deviceStore);
                    if (deviceStore.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                        MeasurementService service = batchUploader.service;
                        // Without a bound service the reference is left as it was, not cleared,
                        // before the waiter is woken.
                        if (service == null) {
                            Logger logger = serviceLocator.logger;
                            ServiceLocator.checkLogger(logger);
                            logger.error.log("Failed to get app instance id");
                            atomicReference.notify();
                            return;
                        }
                        AppRequest appRequest = (AppRequest) this.second;
                        Checks.checkNotNull(appRequest);
                        // The fetched id is written to the reference first. The cached copy and
                        // the saved preference are updated only when it is non-null.
                        atomicReference.set(service.getAppInstanceId(appRequest));
                        String appInstanceId = (String) atomicReference.get();
                        if (appInstanceId != null) {
                            AppInstanceIdStore idStore = serviceLocator.instanceIdStore;
                            ServiceLocator.checkIdStore(idStore);
                            idStore.cachedInstanceId.set(appInstanceId);
                            ServiceLocator.checkComponent(deviceStore);
                            deviceStore.instanceIdPreference.save(appInstanceId);
                        }
                        // The uploader is marked active after any successful remote call, even one
                        // that returned a null id.
                        batchUploader.markActive();
                    } else {
                        Logger logger = serviceLocator.logger;
                        ServiceLocator.checkLogger(logger);
                        logger.info.log("Analytics storage consent denied; will not get app instance id");
                        AppInstanceIdStore idStore = serviceLocator.instanceIdStore;
                        ServiceLocator.checkIdStore(idStore);
                        idStore.cachedInstanceId.set(null);
                        ServiceLocator.checkComponent(deviceStore);
                        deviceStore.instanceIdPreference.save(null);
                        // With consent denied, the cached id, the saved preference and the
                        // reference are all cleared, so the waiter reads null.
                        atomicReference.set(null);
                    }
                } catch (RemoteException e) {
                    Logger logger = ((BatchUploader) this.third).services.logger;
                    ServiceLocator.checkLogger(logger);
                    logger.error.logWithValue(e, "Failed to get app instance id");
                    atomicReference.notify();
                    return;
                }
                atomicReference.notify();
            } catch (Throwable th) {
                // Wakes waiters before the unexpected error propagates.
                atomicReference.notify();
                throw th;
            }
        }
    }

    /**
     * Non-blocking counterpart of the method above. It follows the same consent and service
     * checks, but it reports the outcome to a listener through the upload queue sink instead of
     * filling a shared reference.
     */
    private final void getAppInstanceId() {
        zzcy listener = (zzcy) this.second;
        BatchUploader batchUploader = (BatchUploader) this.third;
        String appInstanceId = null;
        try {
            ServiceLocator serviceLocator = batchUploader.services;
            DeviceStore deviceStore = serviceLocator.deviceStore;
            ServiceLocator.checkComponent(deviceStore);
            // Consent is read once and decides the branch. A denied consent clears both the cached
            // id and the saved preference.
            boolean isAnalyticsStorageGranted = deviceStore.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE);
            Logger logger = serviceLocator.logger;
            if (!isAnalyticsStorageGranted) {
                ServiceLocator.checkLogger(logger);
                logger.info.log("Analytics storage consent denied; will not get app instance id");
                AppInstanceIdStore idStore = serviceLocator.instanceIdStore;
                ServiceLocator.checkIdStore(idStore);
                idStore.cachedInstanceId.set(null);
                ServiceLocator.checkComponent(deviceStore);
                deviceStore.instanceIdPreference.save(null);
            } else {
                MeasurementService service = batchUploader.service;
                if (service == null) {
                    ServiceLocator.checkLogger(logger);
                    logger.error.log("Failed to get app instance id");
                } else {
                    AppRequest appRequest = (AppRequest) this.first;
                    Checks.checkNotNull(appRequest);
                    // A RemoteException here skips the caching steps and leaves the id null for
                    // the finally block.
                    appInstanceId = service.getAppInstanceId(appRequest);
                    if (appInstanceId != null) {
                        AppInstanceIdStore idStore = serviceLocator.instanceIdStore;
                        ServiceLocator.checkIdStore(idStore);
                        idStore.cachedInstanceId.set(appInstanceId);
                        ServiceLocator.checkComponent(deviceStore);
                        deviceStore.instanceIdPreference.save(appInstanceId);
                    }
                    batchUploader.markActive();
                }
            }
        } catch (RemoteException e) {
            Logger logger = batchUploader.services.logger;
            ServiceLocator.checkLogger(logger);
            logger.error.logWithValue(e, "Failed to get app instance id");
        } finally {
            // The listener always gets an answer, null unless an id was fetched.
            UploadQueueSink uploadQueueSink = batchUploader.services.uploadQueueSink;
            ServiceLocator.checkComponent(uploadQueueSink);
            uploadQueueSink.sendResult(appInstanceId, listener);
        }
    }

    /**
     * Sets up the bundle's components for a context in a fixed order. It posts a package scan and
     * a context task, attaches the environment, prepares secure storage, checks or recreates the
     * secure key, and then posts three more context tasks. The key steps run between the first and
     * last posts.
     */
    private final void configureComponents() {
        ComponentBundle componentBundle = (ComponentBundle) this.second;
        PackageScanner packageScanner = componentBundle.packageScanner;
        Context context = (Context) this.third;
        PackageManager packageManager = context.getPackageManager();
        // The package manager is read on the calling thread and handed to the scan task.
        packageScanner.execute(ExecutorHelper.wrap(new PackageTask(packageScanner, context, packageManager, 7)));
        ContextComponent contextComponent = componentBundle.contextComponent;
        contextComponent.post(ExecutorHelper.wrap(new ContextTask(24, contextComponent, context)));
        componentBundle.environment.attach(context);
        SecureStorage secureStorage = componentBundle.secureStorage;
        if (secureStorage != null) {
            secureStorage.prepare();
        }
        SecureKey secureKey = (SecureKey) this.first;
        // The key is null when its creation failed in the constructor. In that case all key steps
        // are skipped and onKeyChecked is not called.
        if (secureKey != null) {
            // The tracker is reset whenever a key exists, even if there is no secure storage to
            // check it against.
            componentBundle.keyTracker.reset();
            if (secureStorage != null) {
                // A missing key is generated first. A failure to generate it is ignored, and
                // verification below proceeds anyway.
                try {
                    if (!secureKey.exists()) {
                        secureKey.generate();
                    }
                } catch (KeyStoreFailure unused) {
                }
                // Verification runs only when the keyguard reports a secure device. On other
                // devices resetContainer stays false.
                boolean isDeviceSecure = ((KeyguardManager) secureStorage.services.keyguardManager).isDeviceSecure();
                boolean resetContainer = false;
                if (isDeviceSecure) {
                    try {
                        try {
                            secureKey.verify();
                        } catch (KeyStoreFailure e) {
                            // Only failure code -7779 leads to a reset. Any other code is rethrown
                            // and then swallowed by the outer catch, leaving resetContainer false.
                            if (e.code != -7779) {
                                throw e;
                            }
                            resetContainer = true;
                        }
                        // A key that failed verification is deleted and created again.
                        if (resetContainer) {
                            if (secureKey.exists()) {
                                try {
                                    String alias = secureKey.spec.alias;
                                    secureKey.keyStore.deleteEntry(alias);
                                } catch (KeyStoreException deleteError) {
                                    // A failed delete is turned into a failure with code -7772.
                                    // The outer catch absorbs it, so resetContainer stays true
                                    // even though the key was not recreated.
                                    throw new KeyStoreFailure(-7772, StringCodec.decode(StringCodec.fromHex("FE06E8FDA983D6879D43A461A473B5C96241B2001EDB97DED0AA470F807CE1C4CF15BAF4A9CCD4C49553AF60B578E7DB")), deleteError);
                                }
                            }
                            if (!secureKey.exists()) {
                                secureKey.generate();
                            }
                        }
                    } catch (KeyStoreFailure unused2) {
                    }
                }
                // Tells secure storage whether a reset was attempted, whether or not the key was
                // actually recreated.
                secureStorage.onKeyChecked(resetContainer);
            }
        }
        ListenerManager listenerManager = componentBundle.listenerManager;
        // The remaining three components each get their own ContextTask, distinguished by the
        // integer passed to it.
        listenerManager.post(ExecutorHelper.wrap(new ContextTask(26, listenerManager, context)));
        ContextMonitor contextMonitor = componentBundle.contextMonitor;
        contextMonitor.post(ExecutorHelper.wrap(new ContextTask(18, contextMonitor, context)));
        ContextObserver contextObserver = componentBundle.contextObserver;
        contextObserver.post(ExecutorHelper.wrap(new ContextTask(23, contextObserver, context)));
    }

    /**
     * Acknowledges a received notification message through the instance id manager and arranges
     * for the latch in the third slot to be handed to a listener once that request finishes. A
     * message without an id skips the request and uses an already completed task instead.
     */
    private final void handleNotificationMessage() {
        ServiceIntent serviceIntent = (ServiceIntent) this.second;
        Intent intent = serviceIntent.intent;
        String messageId = intent.getStringExtra("google.message_id");
        // The prefixed extra is preferred, and the plain one is read only when the prefixed one is
        // absent.
        if (messageId == null) {
            messageId = intent.getStringExtra("message_id");
        }
        boolean isEmpty = TextUtils.isEmpty(messageId);
        Integer productId = null;
        int requestId;
        // An empty or missing id produces a task already completed with null, so the listener is
        // still attached and the latch is not left waiting on a request.
        Task task = isEmpty ? Tasks.forResult(null) : null;
        if (task == null) {
            final Bundle bundle = new Bundle();
            bundle.putString("google.message_id", messageId);
            if (intent.hasExtra("google.product_id")) {
                // The product id is copied into the bundle only when the intent carries that
                // extra.
                productId = Integer.valueOf(intent.getIntExtra("google.product_id", 0));
            }
            if (productId != null) {
                bundle.putInt("google.product_id", productId.intValue());
            }
            bundle.putBoolean("supports_message_handled", true);
            InstanceIdManager instanceIdManager = InstanceIdManager.getInstance((Context) this.first);
            // Reading and bumping the counter under the manager's lock gives each request a
            // distinct id. For example, if nextRequestId is 5, this request uses 5 and leaves 6
            // for the next one.
            synchronized (instanceIdManager) {
                requestId = instanceIdManager.nextRequestId;
                instanceIdManager.nextRequestId = requestId + 1;
            }
            task = instanceIdManager.sendRequest(new PushTask(requestId, 2, bundle, 0));
        }
        task.addOnCompleteListener(DirectExecutor.INSTANCE, new TaskListener((CountDownLatch) this.third));
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Kind 0 writes a captured image to a file and reports either the saved path or an
                // error through the image saver's owner.
                File file = (File) this.second;
                ImageSaver imageSaver = (ImageSaver) this.third;
                Image image = (Image) this.first;
                // Only the first plane's remaining bytes are copied and written to the file.
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] imageBytes = new byte[buffer.remaining()];
                buffer.get(imageBytes);
                FileOutputStream fileOutputStream = null;
                try {
                    try {
                        fileOutputStream = new FileOutputStream(file);
                        fileOutputStream.write(imageBytes);
                        imageSaver.onImageSaved(file.getAbsolutePath());
                    } catch (IOException unused) {
                        CameraPlugin cameraPlugin = imageSaver.owner;
                        cameraPlugin.messenger.sendError(cameraPlugin.pendingResult, "IOError", "Failed saving image");
                    }
                } catch (Throwable th) {
                    // On an unexpected error the image and stream are closed before it propagates.
                    // A close failure here is reported but does not replace the original error.
                    image.close();
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException closeError) {
                            String message2 = closeError.getMessage();
                            CameraPlugin cameraPlugin3 = imageSaver.owner;
                            cameraPlugin3.messenger.sendError(cameraPlugin3.pendingResult, "cameraAccess", message2);
                        }
                    }
                    throw th;
                }
                // On the normal path the image is closed before the stream. A failure to close the
                // stream is reported as cameraAccess with its message.
                image.close();
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                        return;
                    } catch (IOException closeError) {
                        String message = closeError.getMessage();
                        CameraPlugin cameraPlugin2 = imageSaver.owner;
                        cameraPlugin2.messenger.sendError(cameraPlugin2.pendingResult, "cameraAccess", message);
                        return;
                    }
                }
                return;
            case 1:
                // Kind 1 sends the report, resets the counter and then blocks this thread for a
                // computed backoff delay.
                RetryPolicy retryPolicy = (RetryPolicy) this.third;
                CrashReport crashReport = (CrashReport) this.first;
                retryPolicy.sendReport(crashReport, (TaskCompletionSource) this.second);
                retryPolicy.counter.value.set(0);
                // The interval is one minute divided by the rate. For example, a rate of 2 per
                // minute gives 30000 ms. With base 2 and exponent 3 the delay is 8 * 30000 =
                // 240000 ms, logged as 240.00 s.
                double interval = 60000.0d / retryPolicy.ratePerMinute;
                double exponent = retryPolicy.backoffExponent();
                // The delay is capped at one hour (3600000 ms), however large the exponent grows.
                double min = Math.min(3600000.0d, Math.pow(retryPolicy.base, exponent) * interval);
                StringBuilder builder = new StringBuilder("Delay for: ");
                Locale locale = Locale.US;
                double delaySeconds = min / 1000.0d;
                builder.append(String.format(locale, "%.2f", Double.valueOf(delaySeconds)));
                builder.append(" s for report: ");
                builder.append(crashReport.identifier);
                String logMessage = builder.toString();
                // The message is written only when debug logging is enabled for the tag.
                if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                    Log.d("FirebaseCrashlytics", logMessage, null);
                }
                try {
                    // The sleep holds this thread for the whole delay. An interrupt simply ends
                    // the task early without restoring the interrupt flag.
                    Thread.sleep((long) min);
                    return;
                } catch (InterruptedException interrupted) {
                    return;
                }
            case 2:
                // Kind 2 serves one secure storage method call. The options are applied first,
                // then the method name picks the operation, and each path answers the result once.
                ChannelCall methodCall = (ChannelCall) this.first;
                MethodResult methodResult = (MethodResult) this.second;
                SecureStorageHandler secureStorageHandler = (SecureStorageHandler) this.third;
                boolean resetOnError = false;
                try {
                    // The options map from the call arguments replaces the storage options before
                    // every operation, so each call can change them.
                    secureStorageHandler.storage.options = (Map) ((Map) methodCall.arguments).get("options");
                    secureStorageHandler.storage.applyOptions();
                    SharedPrefsStorage sharedPrefsStorage = secureStorageHandler.storage;
                    // resetOnError is enabled only when the option exists and equals the string
                    // "true". It is computed before the operation so the catch block below can use
                    // it.
                    resetOnError = sharedPrefsStorage.options.containsKey("resetOnError") && sharedPrefsStorage.options.get("resetOnError").equals("true");
                    switch (methodCall.method) {
                        case "write": {
                            String key = SecureStorageHandler.keyFor(secureStorageHandler, methodCall);
                            String value = (String) ((Map) methodCall.arguments).get("value");
                            // A write with no value is answered with an error and nothing is
                            // stored.
                            if (value == null) {
                                methodResult.error(null, "null", null);
                                return;
                            }
                            secureStorageHandler.storage.write(key, value);
                            methodResult.success(null);
                            return;
                        }
                        case "read": {
                            String key = SecureStorageHandler.keyFor(secureStorageHandler, methodCall);
                            SharedPrefsStorage storage = secureStorageHandler.storage;
                            storage.ensureInitialized();
                            // A missing key answers null instead of an error.
                            if (storage.preferences.contains(key)) {
                                SharedPrefsStorage storage2 = secureStorageHandler.storage;
                                storage2.ensureInitialized();
                                String string = storage2.preferences.getString(key, null);
                                Object value = string;
                                // Values stored without encrypted preferences go through
                                // decodeValue before being returned. Encrypted preferences return
                                // the raw string.
                                if (!storage2.usesEncryptedPreferences()) {
                                    value = storage2.decodeValue(string);
                                }
                                methodResult.success(value);
                                return;
                            }
                            methodResult.success(null);
                            return;
                        }
                        case "readAll":
                            methodResult.success(secureStorageHandler.storage.readAll());
                            return;
                        case "containsKey": {
                            String key = SecureStorageHandler.keyFor(secureStorageHandler, methodCall);
                            SharedPrefsStorage storage = secureStorageHandler.storage;
                            storage.ensureInitialized();
                            methodResult.success(Boolean.valueOf(storage.preferences.contains(key)));
                            return;
                        }
                        case "delete": {
                            String key = SecureStorageHandler.keyFor(secureStorageHandler, methodCall);
                            SharedPrefsStorage storage = secureStorageHandler.storage;
                            storage.ensureInitialized();
                            SharedPreferences.Editor editor = storage.preferences.edit();
                            editor.remove(key);
                            editor.apply();
                            methodResult.success(null);
                            return;
                        }
                        case "deleteAll": {
                            SharedPrefsStorage storage = secureStorageHandler.storage;
                            storage.ensureInitialized();
                            SharedPreferences.Editor editor = storage.preferences.edit();
                            // Clearing also removes the algorithm names, so they are written back
                            // in the same commit when encrypted preferences are not in use.
                            editor.clear();
                            if (!storage.usesEncryptedPreferences()) {
                                AlgorithmPair algorithms = storage.algorithms;
                                editor.putString("FlutterSecureSAlgorithmKey", algorithms.keyAlgorithm.name());
                                editor.putString("FlutterSecureSAlgorithmStorage", algorithms.storageAlgorithm.name());
                            }
                            editor.apply();
                            methodResult.success(null);
                            return;
                        }
                        default:
                            methodResult.notImplemented();
                            return;
                    }
                } catch (FileNotFoundException missingFile) {
                    // A missing preferences file is logged under that tag, and handling stops
                    // here.
                    Log.i("Creating sharedPrefs", missingFile.getLocalizedMessage());
                    return;
                } catch (Exception error) {
                    Exception failure = error;
                    // With resetOnError, any other failure wipes the preferences the same way
                    // deleteAll does and answers success. If that reset also fails, its error is
                    // the one reported below.
                    if (resetOnError) {
                        try {
                            SharedPrefsStorage resetStorage = secureStorageHandler.storage;
                            resetStorage.ensureInitialized();
                            SharedPreferences.Editor resetEditor = resetStorage.preferences.edit();
                            resetEditor.clear();
                            if (!resetStorage.usesEncryptedPreferences()) {
                                AlgorithmPair resetAlgorithms = resetStorage.algorithms;
                                resetEditor.putString("FlutterSecureSAlgorithmKey", resetAlgorithms.keyAlgorithm.name());
                                resetEditor.putString("FlutterSecureSAlgorithmStorage", resetAlgorithms.storageAlgorithm.name());
                            }
                            resetEditor.apply();
                            methodResult.success("Data has been reset");
                            return;
                        } catch (Exception resetError) {
                            failure = resetError;
                        }
                    }
                    StringWriter stringWriter = new StringWriter();
                    // The full stack trace is captured as text and sent with the error, together
                    // with the method name.
                    failure.printStackTrace(new PrintWriter(stringWriter));
                    String method = methodCall.method;
                    methodResult.error(stringWriter.toString(), "Exception encountered", method);
                    return;
                }
            case 3:
                // Kind 3 settles a batch after a client-side sGTM upload. A success deletes the
                // queued batch and may promote a pending signal batch. Any other status increments
                // the retry count, and a backoff status also records backoff for the destination.
                EventProcessor eventProcessor = (EventProcessor) this.first;
                MeasurementManager measurementManager = eventProcessor.manager;
                measurementManager.checkOnWorkerThread();
                String appId = ((AppRequest) this.second).appId;
                Checks.checkNotNull(appId);
                MeasurementConfig measurementConfig = measurementManager.config();
                ConfigFlag sgtmFlag = ConfigFlags.sgtmClientUpload;
                // The whole branch does nothing unless client upload is enabled in the manager's
                // config.
                if (measurementConfig.isEnabled(null, sgtmFlag)) {
                    measurementManager.scheduler().checkOnWorkerThread();
                    measurementManager.checkReady();
                    MeasurementDatabase database = measurementManager.database;
                    MeasurementManager.checkInitialized(database);
                    BatchUploadResult uploadResult = (BatchUploadResult) this.third;
                    long rowId = uploadResult.rowId;
                    ServiceLocator serviceLocator = database.services;
                    QueuedBatch queuedBatch = null;
                    // The database checks the same flag through its own config before querying. If
                    // the flag is off there, the batch stays null and the missing-batch warning is
                    // logged.
                    if (serviceLocator.config.isEnabled(null, sgtmFlag)) {
                        database.checkOnWorkerThread();
                        database.checkInitialized();
                        Cursor cursor = null;
                        try {
                            // Fetches at most one row with the given rowId. A query error is
                            // logged and leaves the batch null.
                            cursor = database.getDatabase().query("upload_queue", new String[]{"rowId", "app_id", "measurement_batch", "upload_uri", "upload_headers", "upload_type", "retry_count", "creation_timestamp", "associated_row_id", "last_upload_timestamp"}, "rowId=?", new String[]{String.valueOf(rowId)}, null, null, null, "1");
                            if (cursor.moveToFirst()) {
                                String batchAppId = cursor.getString(1);
                                Checks.checkNotNull(batchAppId);
                                byte[] blob = cursor.getBlob(2);
                                String uploadUri = cursor.getString(3);
                                String uploadHeaders = cursor.getString(4);
                                int uploadType = cursor.getInt(5);
                                int retryCount = cursor.getInt(6);
                                long creationTimestamp = cursor.getLong(7);
                                long associatedRowId = cursor.getLong(8);
                                long lastUploadTimestamp = cursor.getLong(9);
                                queuedBatch = database.createQueuedBatch(batchAppId, rowId, blob, uploadUri, uploadHeaders, uploadType, retryCount, creationTimestamp, associatedRowId, lastUploadTimestamp);
                            }
                        } catch (SQLiteException queryError) {
                            Logger queryLogger = serviceLocator.logger;
                            ServiceLocator.checkLogger(queryLogger);
                            queryLogger.error.logWithTwoValues("Error to querying MeasurementBatch from upload_queue. rowId", Long.valueOf(rowId), queryError);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    // A batch that no longer exists ends processing after a warning. Neither the
                    // retry count nor the backoff state is touched.
                    if (queuedBatch == null) {
                        measurementManager.logger().warning.logWithTwoValues("[sgtm] Queued batch doesn't exist. appId, rowId", appId, Long.valueOf(rowId));
                        return;
                    }
                    int successCode = UploadStatus.SUCCESS.code();
                    HashMap backoffStates = measurementManager.backoffStates;
                    int status = uploadResult.status;
                    String destination = queuedBatch.destination;
                    // A success clears any backoff kept for the batch's destination, so later
                    // uploads to it are no longer delayed.
                    if (status == successCode) {
                        if (backoffStates.containsKey(destination)) {
                            backoffStates.remove(destination);
                        }
                        database.deleteQueuedBatch(Long.valueOf(rowId));
                        measurementManager.logger().verbose.logWithTwoValues("[sgtm] queued batch deleted after successful client upload. appId, rowId", appId, Long.valueOf(rowId));
                        long signalRowId = uploadResult.signalRowId;
                        // A positive signal row id means a linked pending batch exists. Only then
                        // is that row promoted and an upload scheduled.
                        if (signalRowId > 0) {
                            Logger signalLogger = serviceLocator.logger;
                            if (serviceLocator.config.isEnabled(null, sgtmFlag)) {
                                database.checkOnWorkerThread();
                                database.checkInitialized();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("upload_type", Integer.valueOf(UploadType.GOOGLE_SIGNAL.code()));
                                contentValues.put("creation_timestamp", Long.valueOf(serviceLocator.clock.currentTimeMillis()));
                                try {
                                    // The update changes a row only if it still matches the id,
                                    // the app and the pending type. Any count other than one is
                                    // logged as a warning.
                                    if (database.getDatabase().update("upload_queue", contentValues, "rowid=? AND app_id=? AND upload_type=?", new String[]{String.valueOf(signalRowId), appId, String.valueOf(UploadType.GOOGLE_SIGNAL_PENDING.code())}) != 1) {
                                        ServiceLocator.checkLogger(signalLogger);
                                        signalLogger.warning.logWithTwoValues("Google Signal pending batch not updated. appId, rowId", appId, Long.valueOf(signalRowId));
                                    }
                                } catch (SQLiteException updateError) {
                                    ServiceLocator.checkLogger(signalLogger);
                                    signalLogger.error.logWithThreeValues("Failed to update google Signal pending batch. appid, rowId", appId, Long.valueOf(signalRowId), updateError);
                                    // A database failure here is logged and rethrown, so the
                                    // verbose log and the scheduling below do not run.
                                    throw updateError;
                                }
                            }
                            measurementManager.logger().verbose.logWithTwoValues("[sgtm] queued Google Signal batch updated. appId, signalRowId", appId, Long.valueOf(signalRowId));
                            measurementManager.scheduleUpload(appId);
                        }
                        return;
                    }
                    if (status == UploadStatus.BACKOFF.code()) {
                        // The first backoff for a destination creates a fresh state. Later ones
                        // add one attempt and recompute the next retry time.
                        SgtmBackoffState sgtmBackoffState = (SgtmBackoffState) backoffStates.get(destination);
                        if (sgtmBackoffState == null) {
                            sgtmBackoffState = new SgtmBackoffState(measurementManager);
                            backoffStates.put(destination, sgtmBackoffState);
                        } else {
                            sgtmBackoffState.attempts++;
                            sgtmBackoffState.nextRetryTime = sgtmBackoffState.computeNextRetryTime();
                        }
                        long nextRetryTime = sgtmBackoffState.nextRetryTime;
                        // The delay is logged in whole seconds by integer division. For example, a
                        // retry 30500 ms ahead is logged as 30.
                        long retryDelay = nextRetryTime - measurementManager.clock().currentTimeMillis();
                        measurementManager.logger().verbose.logWithThreeValues("[sgtm] Putting sGTM server in backoff mode. appId, destination, nextRetryInSeconds", appId, destination, Long.valueOf(retryDelay / 1000));
                    }
                    // Both backoff and any other non-success status reach this point, so each
                    // failed upload adds one to the batch's retry count.
                    long failedRowId = uploadResult.rowId;
                    database.incrementRetryCount(Long.valueOf(failedRowId));
                    measurementManager.logger().verbose.logWithTwoValues("[sgtm] increased batch retry count after failed client upload. appId, rowId", appId, Long.valueOf(failedRowId));
                }
                return;
            case 4:
                // Kind 4 applies a conditional property on the worker thread. A null value removes
                // the property and any other value sets it.
                EventProcessor eventProcessor2 = (EventProcessor) this.third;
                eventProcessor2.manager.checkOnWorkerThread();
                ConditionalProperty conditionalProperty = (ConditionalProperty) this.first;
                Object propertyValue = conditionalProperty.property.getValue();
                AppRequest propertyRequest = (AppRequest) this.second;
                MeasurementManager measurementManager2 = eventProcessor2.manager;
                if (propertyValue == null) {
                    measurementManager2.removeConditionalProperty(conditionalProperty, propertyRequest);
                    return;
                } else {
                    measurementManager2.setConditionalProperty(conditionalProperty, propertyRequest);
                    return;
                }
            case 5:
                processEventWithEes();
                return;
            case 6:
                // Kind 6 hands an event and the string from the second slot to the manager on the
                // worker thread.
                EventProcessor eventProcessor3 = (EventProcessor) this.third;
                eventProcessor3.manager.checkOnWorkerThread();
                eventProcessor3.manager.handleEvent((EventParcel) this.first, (String) this.second);
                return;
            case 7:
                // Kind 7 applies a user property. A null value removes it by name, and any other
                // value stores the whole event.
                EventProcessor eventProcessor4 = (EventProcessor) this.third;
                eventProcessor4.manager.checkOnWorkerThread();
                ServiceEvent serviceEvent = (ServiceEvent) this.first;
                Object eventValue = serviceEvent.getValue();
                AppRequest eventRequest = (AppRequest) this.second;
                MeasurementManager measurementManager3 = eventProcessor4.manager;
                if (eventValue == null) {
                    measurementManager3.removeUserProperty(serviceEvent.name, eventRequest);
                    return;
                } else {
                    measurementManager3.setUserProperty(serviceEvent, eventRequest);
                    return;
                }
            case 8:
                // Kind 8 forwards an upload status to the measurement service.
                AppRequest uploadRequest = (AppRequest) this.second;
                BatchUploadResult statusResult = (BatchUploadResult) this.third;
                BatchUploader batchUploader = (BatchUploader) this.first;
                MeasurementService measurementService = batchUploader.service;
                ServiceLocator uploaderServices = batchUploader.services;
                // Without a bound service the status is dropped and only logged.
                if (measurementService == null) {
                    Logger discardLogger = uploaderServices.logger;
                    ServiceLocator.checkLogger(discardLogger);
                    discardLogger.error.log("[sgtm] Discarding data. Failed to update batch upload status.");
                    return;
                } else {
                    try {
                        // The uploader is marked active only after the remote update succeeds. A
                        // RemoteException is logged with the batch row id.
                        measurementService.updateUploadStatus(uploadRequest, statusResult);
                        batchUploader.markActive();
                        return;
                    } catch (RemoteException remoteError) {
                        Logger statusLogger = uploaderServices.logger;
                        ServiceLocator.checkLogger(statusLogger);
                        statusLogger.error.logWithTwoValues("[sgtm] Failed to update batch upload status, rowId, exception", Long.valueOf(statusResult.rowId), remoteError);
                        return;
                    }
                }
            case 9:
                // Kind 9 fills a shared reference and wakes its waiter.
                getAppInstanceIdBlocking();
                return;
            case 10:
                // Kind 10 answers a listener instead.
                getAppInstanceId();
                return;
            case 11:
                ((Logger) this.second).verbose.log("AppMeasurementJobService processed last upload request.");
                ((JobHolder) this.first).callback.onJobDone((JobParameters) this.third);
                return;
            case 12:
                // Kind 12 runs the callable and posts its result to the handler. An exception from
                // the callable is ignored and null is posted instead.
                Object result = null;
                try {
                    result = ((Callable) this.first).call();
                } catch (Exception ignored) {
                }
                // The result is wrapped in a HandlerRunnable of kind 20 together with the sender,
                // so the sender receives it on the handler's thread.
                HandlerRunnable handlerRunnable = new HandlerRunnable(20, (MessageSender) this.second, result);
                ((Handler) this.third).post(handlerRunnable);
                return;
            case 13:
                // Kind 13 registers under the registry's shared lock and then answers success with
                // null.
                synchronized (ClassRegistry.LOCK) {
                    ClassRegistry.register((ClassRegistry) this.third, (Registration) this.first);
                }
                ((MethodResult) this.second).success(null);
                return;
            case 14:
                // Kind 14 saves an image to the gallery. The call must carry a boolean toAlbum
                // argument, because a missing one fails when it is unboxed.
                boolean toAlbum = ((Boolean) ((ChannelCall) this.second).argument("toAlbum")).booleanValue();
                Boolean saved = ((ImageGallery) this.third).saveImage(toAlbum);
                ((MethodResult) this.first).success(saved);
                return;
            case 15:
                configureComponents();
                return;
            case 16:
                handleNotificationMessage();
                return;
            default:
                Bundle savedBundle = null;
                // Every kind outside 0 to 16 lands here. It replays lifecycle callbacks on the
                // target in order, up to the state recorded in the lifecycle state.
                LifecycleState lifecycleState = (LifecycleState) this.third;
                int currentState = lifecycleState.state;
                LifecycleTarget lifecycleTarget = (LifecycleTarget) this.first;
                // Replays each lifecycle step up to the recorded state.
                if (currentState > 0) {
                    // The saved bundle is looked up under the key held in the second slot. It
                    // stays null when no state was saved.
                    Bundle savedState = lifecycleState.savedState;
                    if (savedState != null) {
                        savedBundle = savedState.getBundle((String) this.second);
                    }
                    lifecycleTarget.onCreate(savedBundle);
                }
                // Each higher state adds one more callback. For example, state 3 calls onCreate,
                // onStart and onResume, and state 5 runs all five callbacks.
                if (lifecycleState.state >= 2) {
                    lifecycleTarget.onStart();
                }
                if (lifecycleState.state >= 3) {
                    lifecycleTarget.onResume();
                }
                if (lifecycleState.state >= 4) {
                    lifecycleTarget.onStop();
                }
                if (lifecycleState.state >= 5) {
                    lifecycleTarget.onDestroy();
                    return;
                }
                return;
        }
    }

    /**
     * Fills the slots in argument order. The kind decides how run interprets them.
     */
    public TaskDispatcher(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * The flag only selects this overload, which takes the third object before the other two.
     */
    public TaskDispatcher(Object third, Object first, Object second, int kind, boolean reordered) {
        this.kind = kind;
        this.third = third;
        this.first = first;
        this.second = second;
    }

    /**
     * Builds the component setup job of kind 15. Key creation is attempted here, before run. If it
     * fails, the first slot stays null and the key steps in configureComponents are skipped.
     */
    public TaskDispatcher(ComponentBundle componentBundle, Context context) {
        this.kind = 15;
        this.second = componentBundle;
        this.third = context;
        SecureKey secureKey = null;
        try {
            secureKey = SecureKeys.create();
        } catch (KeyStoreFailure unused) {
        }
        this.first = secureKey;
    }
}
