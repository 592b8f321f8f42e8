package com.TeldeRia.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.TeldeRia.Activities.BaseActivity;
import com.TeldeRia.Database.PranksDB;
import com.TeldeRia.PrankdialApplication;
import com.TeldeRia.Preferences.PDPrefsManager;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.ListenObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.PrankStatusInteger;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.SendPrankObject;
import com.TeldeRia.WebAPIs.PrankdialAPI;
import com.TeldeRia.entities.PrankCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Follows the calls that were sent: polls each one's status until it ends and announces every
 * change through NotificationManager. The followed calls are kept in PranksDB, so they are
 * followed again when the service is recreated. It also fetches a finished call's recording
 * details on request.
 */
public class CallService extends Service {

    private static final String ACTION_ADD_CALL = "com.TeldeRia.services.CallService.ACTION_ADD_CALL";
    private static final String ACTION_PROCESS_CALL = "com.TeldeRia.services.CallService.ACTION_PROCESS_CALL";
    private static final String EXTRA_CALL = "call";
    private static final String EXTRA_ATTEMPTS = "attempts";

    /**
     * A call whose status can't be read this many times in a row is given up as failed.
     */
    private static final int MAX_STATUS_FAILURES = 30;

    /**
     * Followed calls by key. Changed on the main thread only; the worker reads it.
     */
    private final Map<String, PrankCall> callsMap = new ConcurrentHashMap<>();
    private final Map<String, Integer> statusFailures = new HashMap<>();
    private final IBinder binder = new LocalBinder();

    private Handler mainHandler;
    private HandlerThread workerThread;
    private Handler worker;
    private PrankdialAPI prankdialAPI;
    private PDPrefsManager prefs;
    private boolean isPolling;
    /**
     * Restores and recording fetches still running; the service stays while any is.
     */
    private int pendingJobs;

    /**
     * Starts following the call, unless it has no send state or has already ended.
     */
    public static void addCallToMap(Context context, PrankCall call) {
        Intent intent = new Intent(context, CallService.class);
        intent.setAction(ACTION_ADD_CALL);
        intent.putExtra(EXTRA_CALL, call);
        context.startService(intent);
    }

    /**
     * Fetches the call's recording details, trying up to attempts times, one status interval
     * apart. Sends CALL_PROCESSED with the call holding its ListenObject, or CALL_PROCESS_ERROR.
     */
    public static void processCall(Context context, PrankCall call, int attempts) {
        Intent intent = new Intent(context, CallService.class);
        intent.setAction(ACTION_PROCESS_CALL);
        intent.putExtra(EXTRA_CALL, call);
        intent.putExtra(EXTRA_ATTEMPTS, attempts);
        context.startService(intent);
    }

    public Map<String, PrankCall> getCallsMap() {
        return callsMap;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        workerThread = new HandlerThread(CallService.class.getSimpleName());
        workerThread.start();
        worker = new Handler(workerThread.getLooper());
        prankdialAPI = new PrankdialAPI(getApplicationContext());
        prefs = new PDPrefsManager(getApplicationContext());

        // Calls still followed when the process last ended
        pendingJobs++;
        worker.post(new Runnable() {
            @Override
            public void run() {
                final List<PrankCall> saved = PranksDB.getInstance().getCalls();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PrankCall call : saved) {
                            if (isFollowable(call) && !callsMap.containsKey(call.getKey())) {
                                callsMap.put(call.getKey(), call);
                            }
                        }
                        pendingJobs--;
                        startPolling();
                        stopIfIdle();
                    }
                });
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getSerializableExtra(EXTRA_CALL) instanceof PrankCall) {
            PrankCall call = (PrankCall) intent.getSerializableExtra(EXTRA_CALL);
            if (ACTION_ADD_CALL.equals(intent.getAction())) {
                addCall(call);
            } else if (ACTION_PROCESS_CALL.equals(intent.getAction())) {
                pendingJobs++;
                worker.post(new ProcessCallJob(call, Math.max(1, intent.getIntExtra(EXTRA_ATTEMPTS, 1))));
            }
        }
        stopIfIdle();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        workerThread.quit();
        super.onDestroy();
    }

    private void addCall(final PrankCall call) {
        if (!isFollowable(call) || callsMap.containsKey(call.getKey())) {
            return;
        }
        callsMap.put(call.getKey(), call);
        worker.post(new Runnable() {
            @Override
            public void run() {
                PranksDB.getInstance().insertRingingCall(call);
            }
        });
        startPolling();
    }

    private static boolean isFollowable(PrankCall call) {
        SendPrankObject sendPrankObject = call.getSendPrankObject();
        return sendPrankObject != null && sendPrankObject.getPrankcall_id() != null
                && (sendPrankObject.getState() == null || !isFinished(sendPrankObject.getState().getCode()));
    }

    private static boolean isFinished(int code) {
        return code == SendPrankObject.StateObject.CODE_ERROR
                || code == SendPrankObject.StateObject.CODE_FINISH_VOICEMAIL
                || code == SendPrankObject.StateObject.CODE_FINISH_SUCCESSFUL
                || code == SendPrankObject.StateObject.CODE_FINISH_NOT_PICKED_UP;
    }

    private void startPolling() {
        if (!isPolling && !callsMap.isEmpty()) {
            isPolling = true;
            worker.post(pollStatuses);
        }
    }

    private int getStatusInterval() {
        return PrankdialApplication.getInstance().getAndroidFeatures().getStatus_interval();
    }

    /**
     * Runs on the worker: reads each followed call's status, hands the answers to the main thread,
     * and schedules the next round there while calls remain.
     */
    private final Runnable pollStatuses = new Runnable() {
        @Override
        public void run() {
            for (PrankCall call : new ArrayList<>(callsMap.values())) {
                final String key = call.getKey();
                final PrankStatusInteger status = prankdialAPI.getPrankStatus(call.getSendPrankObject().getPrankcall_id());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status == null) {
                            onStatusUnreadable(key);
                        } else {
                            onStatus(key, status.getPrankStatus());
                        }
                    }
                });
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callsMap.isEmpty()) {
                        isPolling = false;
                        stopIfIdle();
                    } else {
                        worker.postDelayed(pollStatuses, getStatusInterval());
                    }
                }
            });
        }
    };

    private void onStatus(String key, int code) {
        statusFailures.remove(key);
        PrankCall call = callsMap.get(key);
        if (call == null) {
            return;
        }
        SendPrankObject sendPrankObject = call.getSendPrankObject();
        if (sendPrankObject.getState() != null && sendPrankObject.getState().getCode() == code) {
            return;
        }
        BaseActivity.log("call " + sendPrankObject.getPrankcall_id() + " state " + code);
        sendPrankObject.setState(new SendPrankObject.StateObject(code));
        NotificationManager.notifyClients(NotificationManager.CALL_STATE_CHANGED, code, 0, call);

        if (isFinished(code)) {
            stopFollowing(call);
            NotificationManager.notifyClients(code == SendPrankObject.StateObject.CODE_ERROR
                    ? NotificationManager.CALL_FAILED : NotificationManager.CALL_DONE, code, 0, call);
        }
    }

    private void onStatusUnreadable(String key) {
        PrankCall call = callsMap.get(key);
        if (call == null) {
            return;
        }
        Integer failures = statusFailures.get(key);
        failures = failures == null ? 1 : failures + 1;
        statusFailures.put(key, failures);
        if (failures >= MAX_STATUS_FAILURES) {
            stopFollowing(call);
            NotificationManager.notifyClients(NotificationManager.CALL_FAILED, 0, 0, call);
        }
    }

    private void stopFollowing(final PrankCall call) {
        callsMap.remove(call.getKey());
        statusFailures.remove(call.getKey());
        worker.post(new Runnable() {
            @Override
            public void run() {
                PranksDB.getInstance().removeCall(call);
            }
        });
    }

    private void stopIfIdle() {
        if (callsMap.isEmpty() && !isPolling && pendingJobs == 0) {
            stopSelf();
        }
    }

    /**
     * Runs on the worker; posts itself again, one status interval later, while attempts remain.
     */
    private class ProcessCallJob implements Runnable {
        private final PrankCall call;
        private int attemptsLeft;

        ProcessCallJob(PrankCall call, int attempts) {
            this.call = call;
            this.attemptsLeft = attempts;
        }

        @Override
        public void run() {
            attemptsLeft--;
            ListenObject listenObject = null;
            if (call.getSendPrankObject() != null && call.getSendPrankObject().getPrankcall_id() != null) {
                String prankcallId = call.getSendPrankObject().getPrankcall_id();
                listenObject = prefs.user.isLoggedIn()
                        ? prankdialAPI.getPrankInfo(prankcallId, prefs.user.getApiKey())
                        : prankdialAPI.getPrankInfo(prankcallId);
                if (listenObject == null && attemptsLeft > 0) {
                    worker.postDelayed(this, getStatusInterval());
                    return;
                }
            }
            final ListenObject result = listenObject;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    pendingJobs--;
                    if (result != null) {
                        call.setListenObject(result);
                        NotificationManager.notifyClients(NotificationManager.CALL_PROCESSED, 0, 0, call);
                    } else {
                        NotificationManager.notifyClients(NotificationManager.CALL_PROCESS_ERROR, 0, 0, call);
                    }
                    stopIfIdle();
                }
            });
        }
    }

    public class LocalBinder extends Binder {
        public CallService getService() {
            return CallService.this;
        }
    }

    public interface OnGetServiceCallback {
        void onGetService(CallService service, ServiceConnection serviceConnection);
    }

    /**
     * Hands the bound service to the callback; the callback unbinds with the connection it is
     * given.
     */
    public static class BindServiceConnection implements ServiceConnection {
        private final Context context;
        private final OnGetServiceCallback callback;

        public BindServiceConnection(Context context, OnGetServiceCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (callback != null) {
                callback.onGetService(((LocalBinder) service).getService(), this);
            } else {
                context.unbindService(this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
