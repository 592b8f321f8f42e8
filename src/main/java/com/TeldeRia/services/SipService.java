/*
 * Keeps a SIP audio path in step with the state of a prank call. Once started, the service
 * registers a client with NotificationManager, and that client's messages drive everything.
 * Message 3 carries a PrankCall whose state code chooses between a ringing audio strategy and a
 * SIP audio strategy, while messages 1, 2, 4 and 5 stop the service. The SipController is created
 * lazily from the first call's server address and credentials and is told on each state change
 * whether a call is in progress. onDestroy unregisters the client and tears down the controller
 * and the current strategy, and sipPossible is a static check that combines a feature setting, the
 * user's token type and device SIP support.
 */
package com.TeldeRia.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.sip.SipManager;
import android.os.IBinder;

import com.TeldeRia.PrankdialApplication;
import com.TeldeRia.Preferences.PDPrefsManager;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.SendPrankObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.TokenObject;
import com.TeldeRia.entities.PrankCall;
import com.TeldeRia.sip.AudioStrategy;
import com.TeldeRia.sip.RingingAudioStrategy;
import com.TeldeRia.sip.SipAudioStrategy;
import com.TeldeRia.sip.SipController;

public class SipService extends Service {

    /**
     * Key built from the class name; createPrankIntent uses it to attach the PrankCall.
     */
    private static final String EXTRA_PRANK_CALL = SipService.class.getSimpleName() + "_extra_prank_call";

    /**
     * Set to this in handleCommand and passed to SipController.create from inside the anonymous
     * client, where a bare this would refer to the client.
     */
    private Service self;

    private SipController sipController;
    /**
     * Null while no audio is running. It holds a RingingAudioStrategy until state code 3 replaces
     * it with a SipAudioStrategy.
     */
    private AudioStrategy currentStrategy;
    /**
     * Prevents a second registration, because onStartCommand runs for every start request.
     */
    private boolean isNotificationManagerRegistered;

    private NotificationManager.Client notificationManagerClient = new NotificationManager.Client() {

        public void handleNotificationMessage(int what, int arg1, int arg2, Object obj) {
            switch (what) {
                case 1:
                case 2:
                case 4:
                case 5:
                    stopSelf();
                    break;
                case 3:
                    // prank state changed
                    handlePrankStateChanged(obj);
                    break;
                default:
                    break;
            }
        }

        private void handlePrankStateChanged(Object obj) {
            if (obj instanceof PrankCall) {
                final PrankCall call = (PrankCall) obj;
                if (call != null && call.getSendPrankObject() != null) {
                    // Stays false for every state code except 3, including unknown codes, so the
                    // controller is told no call is in progress.
                    boolean isCallInProgress = false;

                    SendPrankObject sendPrankObject = call.getSendPrankObject();
                    // Built once from the first handled call's address and credentials. Later
                    // calls reuse it and pass their own values only through setIsCallInProgress.
                    if (sipController == null) {
                        sipController = SipController.create(
                                self,
                                sendPrankObject.getAsterisk_external_ip(),
                                sendPrankObject.getAsterisk_sip_user(),
                                sendPrankObject.getAsterisk_sip_pass());
                    }

                    switch (sendPrankObject.getState().getCode()) {
                        case 0:
                        case -1:
                            // Ringing starts only when nothing is playing, so repeated 0 or -1
                            // states don't restart it.
                            if (currentStrategy == null) {
                                currentStrategy = new RingingAudioStrategy(SipService.this);
                                currentStrategy.start();
                            }
                            break;
                        case 3:
                            isCallInProgress = true;
                            // The swap happens only from ringing. If code 3 arrives while
                            // currentStrategy is null, no audio is started.
                            if (currentStrategy instanceof RingingAudioStrategy) {
                                currentStrategy.end();
                                currentStrategy = new SipAudioStrategy(SipService.this);
                                currentStrategy.start();
                            }
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case -2:
                            // Ends any audio and clears the field before stopping, so onDestroy
                            // finds null and does not end the same strategy twice.
                            if (currentStrategy != null) {
                                currentStrategy.end();
                            }
                            currentStrategy = null;
                            stopSelf();
                            break;
                        default:
                            break;
                    }

                    // Runs after the switch even when stopSelf was just called, so the controller
                    // receives the flag and credentials for every handled state.
                    sipController.setIsCallInProgress(isCallInProgress,
                            sendPrankObject.getAsterisk_external_ip(),
                            sendPrankObject.getAsterisk_sip_user(),
                            sendPrankObject.getAsterisk_sip_pass(),
                            sendPrankObject.getAsterisk_sip_token());
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent, startId);
        // START_STICKY lets the system recreate the service after it is killed and call this again
        // with a null intent, which handleCommand accepts.
        return Service.START_STICKY;
    }

    private void handleCommand(Intent intent, int startId) {
        self = this;

        if (intent != null) {
            if (intent.getAction() != null) {
                // stopSelf(startId) stops the service only if this is the latest start request.
                // Registration below still runs either way.
                if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                    stopSelf(startId);
                }
            }
        }

        if (!isNotificationManagerRegistered) {
            NotificationManager.registerClient(notificationManagerClient);
            isNotificationManagerRegistered = true;
        }
    }

    /**
     * Returns true only when all three checks pass. For example, sip_users "premium" with a
     * premium token on a device without VoIP support gives false. A sip_users value other than
     * none, premium or all leaves users_can_make_call false.
     */
    public static boolean sipPossible(Context context) {
        boolean users_can_make_call = false;
        boolean sip_api_exists = false;
        boolean sip_profiles_exist = false;

        String sip_users = PrankdialApplication.getInstance().getAndroidFeatures().getSip_users();

        // Check users
        if (sip_users.equals("none")) {
            users_can_make_call = false;
        }
        if (sip_users.equals("premium")) {
            PDPrefsManager prefs = new PDPrefsManager(context);
            users_can_make_call = (TokenObject.TokenType.premium.name().equals(prefs.user.getTokenType()));
        }
        if (sip_users.equals("all")) {
            users_can_make_call = true;
        }

        // Check if SIP is supported
        SipManager.newInstance(context);

        sip_api_exists =  SipManager.isApiSupported(context);
        sip_profiles_exist =  SipManager.isVoipSupported(context);

        return users_can_make_call && sip_api_exists && sip_profiles_exist;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (isNotificationManagerRegistered) {
            NotificationManager.unregisterClient(notificationManagerClient);
        }

        if (sipController != null) {
            sipController.destroy();
        }

        if(currentStrategy != null) {
            currentStrategy.end();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start intents.
        return null;
    }


    /**
     * Builds the start intent with the call attached as an extra under EXTRA_PRANK_CALL.
     */
    public static Intent createPrankIntent(Context context, PrankCall prankCall) {
        Intent intent = new Intent(context, SipService.class);
        intent.putExtra(EXTRA_PRANK_CALL, prankCall);
        return intent;
    }

}
