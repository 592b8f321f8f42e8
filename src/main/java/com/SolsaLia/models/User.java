/*
 * Holds one account record as mapped from the server's JSON through Gson annotations, and lets it
 * travel between Android components as a Parcelable. getUpdatedUser fetches the current record
 * asynchronously with the stored JWT and copies most of its values into ApplicationSettings. For a
 * free account with a first-call time, it also schedules a local notification for that moment.
 * performLogout does the reverse: it synchronously blanks or resets those same settings and
 * reopens MainActivity. writeToParcel and the Parcel constructor encode the fields in one fixed
 * order that both must keep in step.
 */
package com.SolsaLia.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.Utilities;
import com.SolsaLia.network.ErrorUtils;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.SolsaLia.ui.MainActivity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class User implements Parcelable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("avatar")
    @Expose
    private String avatar;
    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;
    @SerializedName("tokens")
    @Expose
    private Integer tokens;
    @SerializedName("public")
    @Expose
    private Integer _public;
    @SerializedName("language")
    @Expose
    private String language;
    @SerializedName("newsletter")
    @Expose
    private Integer newsletter;
    /**
     * Boxed Boolean fields such as this one can be null when the key is absent, which is why the
     * Parcel code gives them a third "null" state instead of a plain true/false byte.
     */
    @SerializedName("authenticatable")
    @Expose
    private Boolean authenticatable;
    @SerializedName("free_account")
    @Expose
    private Boolean freeAccount;
    @SerializedName("links")
    @Expose
    private Links links;
    @SerializedName("free_calls")
    @Expose
    private FreeCalls freeCalls;
    @SerializedName("country")
    @Expose
    private Country country;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("reactions")
    @Expose
    private Reactions reactions;
    @SerializedName("new_user")
    @Expose
    private Boolean newUser;
    @SerializedName("rewards")
    @Expose
    private Rewards rewards;
    @SerializedName("anonymous")
    @Expose
    private Boolean anonymous;
    @SerializedName("facebook_user_id")
    @Expose
    private String facebookUserId;

    /**
     * @return The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return The username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @param username The username
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return The email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email The email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return The avatar
     */
    public String getAvatar() {
        return avatar;
    }

    /**
     * @param avatar The avatar
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * @return The phoneNumber
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * @param phoneNumber The phone_number
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * @return The tokens
     */
    public Integer getTokens() {
        return tokens;
    }

    /**
     * @param tokens The tokens
     */
    public void setTokens(Integer tokens) {
        this.tokens = tokens;
    }

    /**
     * @return The _public
     */
    public Integer getPublic() {
        return _public;
    }

    /**
     * @param _public The public
     */
    public void setPublic(Integer _public) {
        this._public = _public;
    }

    /**
     * @return The language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @param language The language
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @return The newsletter
     */
    public Integer getNewsletter() {
        return newsletter;
    }

    /**
     * @param newsletter The newsletter
     */
    public void setNewsletter(Integer newsletter) {
        this.newsletter = newsletter;
    }

    /**
     * @return The authenticatable
     */
    public Boolean getAuthenticatable() {
        return authenticatable;
    }

    /**
     * @param authenticatable The authenticatable
     */
    public void setAuthenticatable(Boolean authenticatable) {
        this.authenticatable = authenticatable;
    }

    /**
     * @return The freeAccount
     */
    public Boolean getFreeAccount() {
        return freeAccount;
    }

    /**
     * @param freeAccount The free_account
     */
    public void setFreeAccount(Boolean freeAccount) {
        this.freeAccount = freeAccount;
    }

    /**
     * @return The links
     */
    public Links getLinks() {
        return links;
    }

    /**
     * @param links The links
     */
    public void setLinks(Links links) {
        this.links = links;
    }

    /**
     * @return The freeCalls
     */
    public FreeCalls getFreeCalls() {
        return freeCalls;
    }

    /**
     * @param freeCalls The free_calls
     */
    public void setFreeCalls(FreeCalls freeCalls) {
        this.freeCalls = freeCalls;
    }

    /**
     * @return The country
     */
    public Country getCountry() {
        return country;
    }

    /**
     * @param country The country
     */
    public void setCountry(Country country) {
        this.country = country;
    }

    /**
     * @return The token
     */
    public String getToken() {
        return token;
    }

    /**
     * @param token The token
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @return The reactions
     */
    public Reactions getReactions() {
        return reactions;
    }

    /**
     * @param reactions The reactions
     */
    public void setReactions(Reactions reactions) {
        this.reactions = reactions;
    }

    /**
     * @return The newUser
     */
    public Boolean getNewUser() {
        return newUser;
    }

    /**
     * @param newUser The new_user
     */
    public void setNewUser(Boolean newUser) {
        this.newUser = newUser;
    }

    /**
     * @return The rewards
     */
    public Rewards getRewards() {
        return rewards;
    }

    /**
     * @param rewards The rewards
     */
    public void setRewards(Rewards rewards) {
        this.rewards = rewards;
    }

    /**
     * @return The anonymous
     */
    public Boolean getAnonymous() {
        return anonymous;
    }

    /**
     * @param anonymous The anonymous
     */
    public void setAnonymous(Boolean anonymous) {
        this.anonymous = anonymous;
    }

    /**
     * @return The facebookUserId
     */
    public String getFacebookUserId() {
        return facebookUserId;
    }

    /**
     * @param facebookUserId The facebook_user_id
     */
    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    /**
     * Returns at once; the request runs on Retrofit's background queue and the callbacks fire
     * later, so settings only reflect the server after onResponse has run. Nothing is returned to
     * the caller, and callers read the results back from ApplicationSettings.
     */
    public static void getUpdatedUser(final Context context) {
        final ApplicationSettings settings = new ApplicationSettings(context);
        // The service is built with the JWT already saved in settings, so this call depends on a
        // prior login having stored one.
        RequestInterface service = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        Call<User> call = service.getUser();
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // For a non-2xx status the error body is read as a string and handed to ErrorUtils
                // with the status code; reading the body can throw IOException, which is only
                // printed, and no settings are touched on this path.
                if (!response.isSuccessful()) {
                    try {
                        ErrorUtils.handleError(context, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On success the server record overwrites the cached account values field by
                    // field; free calls, country and video reward values are read through their
                    // nested objects.
                    User jsonResponse = response.body();
                    settings.setUserId(jsonResponse.getId());
                    settings.setEmail(jsonResponse.getEmail());
                    settings.setPhoneNumber(jsonResponse.getPhoneNumber());
                    settings.setFacebookId(jsonResponse.getFacebookUserId());
                    settings.setUsername(jsonResponse.getUsername());
                    settings.setCallTokens(jsonResponse.getTokens());
                    settings.setFreeCalls(jsonResponse.getFreeCalls().getAvailable());
                    settings.setServerCountryCode(jsonResponse.getCountry().getCountryCallingCode());
                    settings.setServerCountry(jsonResponse.getCountry().getIso3166());
                    settings.setUserAnonymous(jsonResponse.getAnonymous());
                    // The profile link is written only when both links and its partial value are
                    // present, so an absent link leaves the previously stored link in place rather
                    // than blanking it.
                    if (jsonResponse.getLinks() != null && jsonResponse.getLinks().getPartial() != null) {
                        settings.setProfileLink(jsonResponse.getLinks().getPartial());
                    }
                    settings.setProfileAvatar(jsonResponse.getAvatar());
                    settings.setVideoRewardCurrentCount(jsonResponse.getRewards().getVideo().getCount());
                    settings.setVideoRewardRequiredCount(jsonResponse.getRewards().getVideo().getRewardAt());
                    settings.setIsFreeAccount(jsonResponse.getFreeAccount());
                    // The timer is cleared before the check below, so it ends up null unless this
                    // response carries a usable first-call time.
                    settings.setFreeCallTimer(null);

                    // Only a free account whose first-call value is non-null and whose string form
                    // is non-empty gets the timer and a replenish notification; a paid account or
                    // one with no first call schedules nothing.
                    if (jsonResponse.getFreeAccount() && jsonResponse.getFreeCalls().getFirstCallAt() != null && !jsonResponse.getFreeCalls().getFirstCallAt().toString().isEmpty()) {
                        settings.setFreeCallTimer(jsonResponse.getFreeCalls().getFirstCallAt().toString());

                        Intent intent = new Intent(context, MainActivity.class);
                        // Tapping the notification opens MainActivity; request code and flags are
                        // both 0.
                        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);

                        // Joda's DateTime constructor converts the first-call value into an
                        // instant, and getMillis gives epoch milliseconds, which become the moment
                        // the notification is scheduled for.
                        DateTime replenishDate = new DateTime(jsonResponse.getFreeCalls().getFirstCallAt());
                        Long replenishUnixTimestamp = replenishDate.getMillis();

                        NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                                .setContentTitle(context.getResources().getString(R.string.title_replenish_tokens))
                                .setContentText(context.getResources().getString(R.string.message_replenish_tokens))
                                .setContentIntent(pending)
                                .setDefaults(16);

                        // Sound, vibration and lights are added only when notifications are
                        // enabled in settings; sound and vibration are then each gated again by
                        // their own preference, while lights are set whenever the outer check
                        // passes.
                        if (settings.getNotificationPreference()) {
                            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            if (settings.getNotificationSoundPreference()) {
                                notification.setSound(uri);
                            }
                            if (settings.getNotificationVibratePreference()) {
                                // Android reads this array as alternating wait/vibrate durations
                                // in milliseconds, starting with a wait: wait 250, vibrate 250,
                                // pause 250, vibrate 250, pause 250, giving two 250 ms pulses.
                                long[] pattern = new long[]{250, 250, 250, 250, 250};
                                notification.setVibrate(pattern);
                            }
                            // setLights takes a colour and on/off durations in milliseconds, here
                            // 1 ms each.
                            notification.setLights(Color.GREEN, 1, 1);
                        }

                        // The built notification is handed to Utilities with the replenish time in
                        // epoch milliseconds and the value 1, which are passed through unchanged.
                        Utilities.scheduleNotification(context, replenishUnixTimestamp, notification.build(), 1);
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // A network failure is only logged; settings keep whatever values they held before
                // the call.
                Log.d("Error", String.valueOf(t.getMessage()), t);
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, then starts MainActivity with a plain Intent from
     * the given context. Clearing the JWT here means a later getUpdatedUser builds its service
     * with an empty token.
     */
    public static void performLogout(Context context) {
        ApplicationSettings settings = new ApplicationSettings(context);
        settings.setUserId(0);
        settings.setJwtToken("");
        settings.setUsername("");
        settings.setCallTokens(0);
        settings.setEmail("");
        settings.setPhoneNumber("");
        settings.setFacebookId("");
        // Free calls are not zeroed but reset to the per-country allowance already held in
        // settings, so a logged-out state starts with that country's default.
        settings.setFreeCalls(settings.getCountryFreeCalls());
        // Unlike getUpdatedUser, which sets the timer to null, logout stores an empty string here.
        settings.setFreeCallTimer("");
        settings.setSipUsername("");
        settings.setSipPassword("");
        settings.setProfileLink("");
        settings.setInviteFriendsLink("");
        settings.setVideoRewardCurrentCount(0);
        // After logout the account is treated as free and not anonymous until a fresh user record
        // arrives.
        settings.setIsFreeAccount(true);
        settings.setUserAnonymous(false);
        settings.setTotalUserPurchases(0);
        settings.setCallsSent(0);

        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * A no-argument constructor lets Gson and callers create an empty instance whose fields all
     * start as null.
     */
    public User() {
    }

    /**
     * Android requires this static CREATOR to rebuild instances from a Parcel; it delegates to the
     * protected Parcel constructor, and newArray simply allocates an empty array of the requested
     * size.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Integers are written as a presence byte (0 for null, 1 followed by the int), Booleans as a
     * single byte (0 false, 1 true, 2 null), strings by writeString and nested objects by
     * writeValue. For example, id null and tokens 5 produce byte 0 for id, then the four strings,
     * then byte 1 and int 5. Any field added or reordered here must be read at the same position
     * in User(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(id);
        }
        dest.writeString(username);
        dest.writeString(email);
        dest.writeString(avatar);
        dest.writeString(phoneNumber);
        if (tokens == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(tokens);
        }
        if (_public == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(_public);
        }
        dest.writeString(language);
        if (newsletter == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(newsletter);
        }
        if (authenticatable == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (authenticatable ? 1 : 0));
        }
        if (freeAccount == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (freeAccount ? 1 : 0));
        }
        // writeValue records the value's type together with its data, which is why the reader
        // passes each nested class's loader to readValue.
        dest.writeValue(links);
        dest.writeValue(freeCalls);
        dest.writeValue(country);
        dest.writeString(token);
        dest.writeValue(reactions);
        if (newUser == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (newUser ? 1 : 0));
        }
        dest.writeValue(rewards);
        if (anonymous == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (anonymous ? 1 : 0));
        }
        dest.writeString(facebookUserId);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; one mismatched read shifts every
     * later field and corrupts the result.
     */
    protected User(Parcel in) {
        // A leading 0 byte means the Integer was null and no int follows; any other byte means an
        // int value comes next.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        username = in.readString();
        email = in.readString();
        avatar = in.readString();
        phoneNumber = in.readString();
        if (in.readByte() == 0) {
            tokens = null;
        } else {
            tokens = in.readInt();
        }
        if (in.readByte() == 0) {
            _public = null;
        } else {
            _public = in.readInt();
        }
        language = in.readString();
        if (in.readByte() == 0) {
            newsletter = null;
        } else {
            newsletter = in.readInt();
        }
        byte tmpAuthenticatable = in.readByte();
        // Decodes the three-state byte: 2 becomes null, 0 becomes false and any other value
        // becomes true.
        authenticatable = tmpAuthenticatable == 2 ? null : tmpAuthenticatable != 0;
        byte tmpFreeAccount = in.readByte();
        freeAccount = tmpFreeAccount == 2 ? null : tmpFreeAccount != 0;
        // Each nested object is cast back to its declared type after readValue restores it with
        // that class's loader.
        links = (Links) in.readValue(Links.class.getClassLoader());
        freeCalls = (FreeCalls) in.readValue(FreeCalls.class.getClassLoader());
        country = (Country) in.readValue(Country.class.getClassLoader());
        token = in.readString();
        reactions = (Reactions) in.readValue(Reactions.class.getClassLoader());
        byte tmpNewUser = in.readByte();
        newUser = tmpNewUser == 2 ? null : tmpNewUser != 0;
        rewards = (Rewards) in.readValue(Rewards.class.getClassLoader());
        byte tmpAnonymous = in.readByte();
        anonymous = tmpAnonymous == 2 ? null : tmpAnonymous != 0;
        facebookUserId = in.readString();
    }
}
