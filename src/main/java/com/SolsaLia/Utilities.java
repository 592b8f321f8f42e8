package com.SolsaLia;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.SolsaLia.components.LoadingPrankManager;
import com.SolsaLia.models.Empty;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import org.joda.time.DateTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Utilities {
    private static final String TAG = "Utilities";
    private static final String PRANK_FOLDER = ".prankdial";
    private static final char[] NUMBER_SUFFIXES = new char[]{'K', 'M', 'B'};

    /**
     * The locale as a BCP 47 tag, e.g. "en-US", with the old ISO codes of Hebrew, Indonesian and
     * Yiddish replaced by the current ones.
     */
    public static String toBcp47Language(Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();

        if (language.equals("iw")) {
            language = "he";
        } else if (language.equals("in")) {
            language = "id";
        } else if (language.equals("ji")) {
            language = "yi";
        }
        if (language.isEmpty()) {
            language = "und";
        }

        return country.isEmpty() ? language : language + "-" + country;
    }

    /**
     * Reads the advertising id off the main thread and stores it in the settings on the main thread,
     * so that code already reading the setting there sees one value throughout.
     */
    public static void getAdvertisingId(final Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    if (info != null && info.getId() != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                new ApplicationSettings(appContext).setAdvertisingId(info.getId());
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Could not read the advertising id: " + e.getMessage());
                }
            }
        }).start();
    }

    public static int convertDPtoPX(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sends this device's push token to the logged-in user's account.
     */
    public static void updateFirebaseToken(Context context) {
        ApplicationSettings settings = new ApplicationSettings(context);
        String token = FirebaseInstanceId.getInstance().getToken();
        if (!settings.isUserLoggedIn() || token == null || token.isEmpty()) {
            return;
        }

        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        Call<Empty> call = requestInterface.updateFirebaseToken(token);
        call.enqueue(new Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {
                if (!response.isSuccessful()) {
                    Log.e(TAG, "Firebase token not saved: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                Log.d("Error", "" + t.getMessage());
            }
        });
    }

    /**
     * The time left until the given ISO-8601 date as "HH:mm:ss"; "00:00:00" once it has passed.
     */
    public static String getFutureDateCountdown(String futureDate) {
        long seconds = 0;
        try {
            seconds = Math.max(0, (new DateTime(futureDate).getMillis() - System.currentTimeMillis()) / 1000);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Unreadable date: " + futureDate);
        }
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * Posts the notification at the given time (epoch milliseconds) through NotificationPublisher.
     * A later call with the same id replaces the earlier one.
     */
    public static void scheduleNotification(Context context, Long timeInMillis, Notification notification, int notificationId) {
        Intent intent = new Intent(context, NotificationPublisher.class);
        intent.putExtra(NotificationPublisher.NOTIFICATION_ID, notificationId);
        intent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }
    }

    /**
     * The area code of a phone number, international ("+12125551234") or North American national
     * ("(212) 555-1234"); empty when it has none.
     */
    public static String getAreaCode(String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumber, "US");
            String nationalNumber = phoneUtil.getNationalSignificantNumber(number);
            int length = phoneUtil.getLengthOfGeographicalAreaCode(number);
            if (length == 0 && number.getCountryCode() == 1 && nationalNumber.length() == 10) {
                length = 3;
            }
            return nationalNumber.substring(0, length);
        } catch (NumberParseException e) {
            return "";
        }
    }

    /**
     * A phone number as the user would write it: national format for the device's country,
     * international format otherwise. Unreadable numbers come back unchanged.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String region = Locale.getDefault().getCountry().isEmpty() ? "US" : Locale.getDefault().getCountry();
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumber, region);
            if (region.equals(phoneUtil.getRegionCodeForNumber(number))) {
                return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            }
            return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            return phoneNumber;
        }
    }

    /**
     * The name of the contact that has this number, or an empty string.
     */
    public static String getContactDisplayNameByNumber(Context context, String phoneNumber) {
        String name = "";
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return name;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String found = cursor.getString(0);
                if (found != null) {
                    name = found;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Contact lookup failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    public static boolean hasSipPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.USE_SIP) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static void enableImageView(ImageView imageView) {
        imageView.setEnabled(true);
        imageView.setAlpha(1f);
    }

    public static void disableImageView(ImageView imageView) {
        imageView.setEnabled(false);
        imageView.setAlpha(0.4f);
    }

    /**
     * Saves a recording as an mp3 in the saved-pranks folder (.prankdial on external storage). The
     * source is a URL, or a file path; a file that is already a saved prank is copied to the
     * public Downloads folder instead. Runs in the background and tells the user how it went.
     */
    public static void downloadAudio(Context context, final String source) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Handler handler = new Handler(Looper.getMainLooper());

        String fileName = Uri.parse(source).getLastPathSegment();
        if (fileName == null || fileName.isEmpty()) {
            fileName = String.valueOf(System.currentTimeMillis());
        }
        if (!fileName.endsWith(".mp3")) {
            fileName += ".mp3";
        }
        final String prankIdentifier = fileName.replace(".mp3", "");

        final File prankFolder = new File(Environment.getExternalStorageDirectory(), PRANK_FOLDER);
        final boolean isLocal = !source.startsWith("http://") && !source.startsWith("https://");
        final File sourceFile = isLocal ? new File(source) : null;
        final File targetFolder = isLocal && prankFolder.equals(sourceFile.getParentFile())
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                : prankFolder;
        final File target = new File(targetFolder, fileName);

        final LoadingPrankManager loadingManager = LoadingPrankManager.getInstance();
        if (loadingManager.isLoading(prankIdentifier)) {
            return;
        }
        loadingManager.startLoadPrank(prankIdentifier);
        Toast.makeText(appContext, appContext.getString(R.string.message_audio_downloading), Toast.LENGTH_SHORT).show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                try {
                    if (!targetFolder.exists() && !targetFolder.mkdirs()) {
                        throw new IOException("Cannot create " + targetFolder);
                    }
                    if (isLocal) {
                        input = new FileInputStream(sourceFile);
                    } else {
                        connection = (HttpURLConnection) new URL(source).openConnection();
                        if (connection.getResponseCode() / 100 != 2) {
                            throw new IOException("HTTP " + connection.getResponseCode());
                        }
                        input = connection.getInputStream();
                    }
                    output = new FileOutputStream(target);
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                    saved = true;
                } catch (IOException e) {
                    Log.e("AudioDownload", "Could not save " + source + ": " + e.getMessage());
                    target.delete();
                } finally {
                    try {
                        if (input != null) input.close();
                        if (output != null) output.close();
                    } catch (IOException e) {
                        saved = false;
                    }
                    if (connection != null) connection.disconnect();
                }

                final boolean success = saved;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingManager.finisLoadingPrank(prankIdentifier);
                        String folder = targetFolder.equals(prankFolder)
                                ? appContext.getString(R.string.label_saved_pranks_folder) : targetFolder.getName();
                        Toast.makeText(appContext, success
                                ? appContext.getString(R.string.message_audio_downloaded, folder)
                                : appContext.getString(R.string.message_audio_download_failed), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    /**
     * A count in short form: 950, 1.2K, 34K, 5.6M. iteration is the unit the number is already in
     * (0 for plain numbers).
     */
    public static String shortNumberFormat(Integer number, int iteration) {
        if (number == null) {
            return "0";
        }
        return shortNumberFormat((double) number, iteration);
    }

    private static String shortNumberFormat(double number, int iteration) {
        if (Math.abs(number) < 1000 || iteration >= NUMBER_SUFFIXES.length) {
            String suffix = iteration == 0 ? "" : String.valueOf(NUMBER_SUFFIXES[iteration - 1]);
            if (iteration == 0 || Math.abs(number) >= 10) {
                return (long) number + suffix;
            }
            double rounded = Math.floor(number * 10) / 10;
            return (rounded == Math.floor(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded)) + suffix;
        }
        return shortNumberFormat(number / 1000, iteration + 1);
    }
}
