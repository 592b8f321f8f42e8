/*
 * Stores the app's user, account, call, device and display state as typed key-value pairs in the
 * default SharedPreferences of the given Context. Each getter reads one fixed key and falls back
 * to a hard-coded default when that key has never been written. Each setter writes its key through
 * edit().apply(), which updates the in-memory copy at once and persists it in the background. All
 * instances use the same per-app default preferences, so a value set through one instance is seen
 * by every other. Only a few methods do more than pass values through: the token setter adds an
 * authorization prefix, the login and profile checks combine stored values, and the language
 * setter folds Spanish variants.
 */
package com.SolsaLia;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Each key string appears in one getter and one setter, except the notification keys, which only
 * have getters. Renaming a key leaves values already saved under the old name unread on existing
 * installs.
 */
public class ApplicationSettings {
    /**
     * Every accessor dereferences this handle, so all of them depend on the constructor having
     * assigned it.
     */
    private SharedPreferences mSharedPreferences;

    public ApplicationSettings(Context context) {
        try {
            // The default preferences file belongs to the application, not to a Context, so an
            // Activity context and the application context give access to the same values.
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        } catch (Exception ex) {
        }
    }

    public Integer getUserId() {
        // 0 doubles as "no user": it is the default when nothing is stored, and isUserLoggedIn
        // treats it as not logged in.
        return mSharedPreferences.getInt("pref_user_id", 0);
    }

    public void setUserId(Integer value) {
        // putInt takes a primitive int, so a null Integer is unboxed here and throws
        // NullPointerException; the same holds for every Integer, Boolean and Long setter below.
        // apply() makes the new value visible to getters immediately, even though the disk write
        // finishes later.
        mSharedPreferences.edit().putInt("pref_user_id", value).apply();
    }

    public String getUsername() {
        // Strings default to "" when unset. SharedPreferences treats putString with null as a
        // removal, so passing null to any String setter here makes the matching getter return its
        // default again.
        return mSharedPreferences.getString("pref_username", "");
    }

    public void setUsername(String value) {
        mSharedPreferences.edit().putString("pref_username", value).apply();
    }

    public String getProfileLink() {
        return mSharedPreferences.getString("pref_profile_link", "");
    }

    public void setProfileLink(String value) {
        mSharedPreferences.edit().putString("pref_profile_link", value).apply();
    }

    public String getProfileAvatar() {
        return mSharedPreferences.getString("pref_profile_avatar", "");
    }

    public void setProfileAvatar(String value) {
        mSharedPreferences.edit().putString("pref_profile_avatar", value).apply();
    }

    public String getPhoneNumber() {
        return mSharedPreferences.getString("pref_phone_number", "");
    }

    public void setPhoneNumber(String value) {
        mSharedPreferences.edit().putString("pref_phone_number", value).apply();
    }

    public String getEmail() {
        return mSharedPreferences.getString("pref_email", "");
    }

    public void setEmail(String value) {
        mSharedPreferences.edit().putString("pref_email", value).apply();
    }

    public String getFacebookId() {
        return mSharedPreferences.getString("pref_facebook_id", "");
    }

    public void setFacebookId(String value) {
        mSharedPreferences.edit().putString("pref_facebook_id", value).apply();
    }

    public String getJwtToken() {
        // Returns the value with the prefix that setJwtToken added, e.g. "Bearer abc" after
        // setJwtToken("abc"), or "" when no token is set. Passing that result back into
        // setJwtToken would store "Bearer Bearer abc".
        return mSharedPreferences.getString("pref_jwt_token", "");
    }

    public void setJwtToken(String value) {
        // TextUtils.isEmpty is true for both null and "", so clearing the token stores "" rather
        // than a bare "Bearer ". That keeps isUserLoggedIn returning false once the token is
        // cleared.
        mSharedPreferences.edit().putString("pref_jwt_token", android.text.TextUtils.isEmpty(value) ? "" : "Bearer " + value).apply();
    }

    public Integer getFreeCalls() {
        // Before any value is saved, the count reads as 2 free calls.
        return mSharedPreferences.getInt("pref_free_calls", 2);
    }

    public void setFreeCalls(Integer value) {
        mSharedPreferences.edit().putInt("pref_free_calls", value).apply();
    }

    public Boolean isFreeAccount() {
        // Defaults to true, so an account counts as free until setIsFreeAccount(false) is stored.
        return mSharedPreferences.getBoolean("pref_free_account", true);
    }

    public void setIsFreeAccount(Boolean value) {
        mSharedPreferences.edit().putBoolean("pref_free_account", value).apply();
    }

    public String getFreeCallTimer() {
        // Kept as a plain string that this class never parses or checks; "" means no value has
        // been stored.
        return mSharedPreferences.getString("pref_free_call_timer", "");
    }

    public void setFreeCallTimer(String value) {
        mSharedPreferences.edit().putString("pref_free_call_timer", value).apply();
    }

    public Integer getCallsSent() {
        // Also read by the profile check near the end of the class, which needs both this count
        // and the purchase count to be positive.
        return mSharedPreferences.getInt("pref_total_calls_sent", 0);
    }

    public void setCallsSent(Integer value) {
        mSharedPreferences.edit().putInt("pref_total_calls_sent", value).apply();
    }

    public Integer getCallTokens() {
        return mSharedPreferences.getInt("pref_call_tokens", 0);
    }

    public void setCallTokens(Integer value) {
        mSharedPreferences.edit().putInt("pref_call_tokens", value).apply();
    }

    /**
     * The SIP and WebRTC groups each keep username, password and domain under separate keys,
     * written one at a time. A reader can therefore see a mix of old and new values if only some
     * of the setters have been called.
     */
    public String getSipUsername() {
        return mSharedPreferences.getString("pref_sip_username", "");
    }

    public void setSipUsername(String value) {
        mSharedPreferences.edit().putString("pref_sip_username", value).apply();
    }

    public String getSipPassword() {
        return mSharedPreferences.getString("pref_sip_password", "");
    }

    public void setSipPassword(String value) {
        mSharedPreferences.edit().putString("pref_sip_password", value).apply();
    }

    public String getSipDomain() {
        return mSharedPreferences.getString("pref_sip_domain", "");
    }

    public void setSipDomain(String value) {
        mSharedPreferences.edit().putString("pref_sip_domain", value).apply();
    }

    public String getWebrtcUsername() {
        return mSharedPreferences.getString("pref_webrtc_username", "");
    }

    public void setWebrtcUsername(String value) {
        mSharedPreferences.edit().putString("pref_webrtc_username", value).apply();
    }

    public String getWebrtcPassword() {
        return mSharedPreferences.getString("pref_webrtc_password", "");
    }

    public void setWebrtcPassword(String value) {
        mSharedPreferences.edit().putString("pref_webrtc_password", value).apply();
    }

    public String getWebrtcDomain() {
        return mSharedPreferences.getString("pref_webrtc_domain", "");
    }

    public void setWebrtcDomain(String value) {
        mSharedPreferences.edit().putString("pref_webrtc_domain", value).apply();
    }

    public String getGcmToken() {
        return mSharedPreferences.getString("pref_gcm_token", "");
    }

    public void setGcmToken(String value) {
        mSharedPreferences.edit().putString("pref_gcm_token", value).apply();
    }

    /**
     * The three notification flags have no setters in this class and default to true. They change
     * only if the same keys are written to the default preferences through another editor.
     */
    public Boolean getNotificationPreference() {
        return mSharedPreferences.getBoolean("pref_notification", true);
    }

    public Boolean getNotificationVibratePreference() {
        return mSharedPreferences.getBoolean("pref_notification_vibrate", true);
    }

    public Boolean getNotificationSoundPreference() {
        return mSharedPreferences.getBoolean("pref_notification_sound", true);
    }

    public Boolean getIntroScreenFlag() {
        // Reads true on a fresh install and stays true until setIntroScreenFlag(false) is saved.
        return mSharedPreferences.getBoolean("pref_intro_screen_flag", true);
    }

    public void setIntroScreenFlag(Boolean visible) {
        mSharedPreferences.edit().putBoolean("pref_intro_screen_flag", visible).apply();
    }

    public Boolean isTosAccepted() {
        // False on a fresh install; stays false until setTosAccepted(true) is stored.
        return mSharedPreferences.getBoolean("pref_tos_accepted_flag", false);
    }

    public void setTosAccepted(Boolean flag) {
        mSharedPreferences.edit().putBoolean("pref_tos_accepted_flag", flag).apply();
    }

    public Integer getVersionAcknowledgedPreference() {
        // Defaults to 0 when no version has been acknowledged or stored.
        return mSharedPreferences.getInt("pref_ack_version_update", 0);
    }

    public void setVersionAcknowledgedPreference(Integer updateVersionPreference) {
        mSharedPreferences.edit().putInt("pref_ack_version_update", updateVersionPreference).apply();
    }

    public Integer getLatestAppVersion() {
        return mSharedPreferences.getInt("pref_latest_app_version", 0);
    }

    public void setLatestAppVersion(Integer latestAppVersion) {
        mSharedPreferences.edit().putInt("pref_latest_app_version", latestAppVersion).apply();
    }

    public Boolean getOfflineModePreference() {
        return mSharedPreferences.getBoolean("pref_offline_mode", false);
    }

    public void setOfflineModePreference(Boolean mode) {
        mSharedPreferences.edit().putBoolean("pref_offline_mode", mode).apply();
    }

    public String getDeviceName() {
        // The device, platform, advertising, language and speaker strings default to "0" rather
        // than "". A caller testing isEmpty() will not detect an unset value and must compare with
        // "0" instead.
        return mSharedPreferences.getString("pref_device_name", "0");
    }

    public void setDeviceName(String value) {
        mSharedPreferences.edit().putString("pref_device_name", value).apply();
    }

    public String getDeviceId() {
        return mSharedPreferences.getString("pref_device_id", "0");
    }

    public void setDeviceId(String value) {
        mSharedPreferences.edit().putString("pref_device_id", value).apply();
    }

    public Integer getAppVersion() {
        return mSharedPreferences.getInt("pref_app_version", 0);
    }

    public void setAppVersion(Integer value) {
        mSharedPreferences.edit().putInt("pref_app_version", value).apply();
    }

    public String getPlatformVersion() {
        return mSharedPreferences.getString("pref_platform_version", "0");
    }

    public void setPlatformVersion(String value) {
        mSharedPreferences.edit().putString("pref_platform_version", value).apply();
    }

    public String getAdvertisingId() {
        return mSharedPreferences.getString("pref_advertising_id", "0");
    }

    public void setAdvertisingId(String value) {
        mSharedPreferences.edit().putString("pref_advertising_id", value).apply();
    }

    public String getDeviceLanguage() {
        return mSharedPreferences.getString("pref_device_language", "0");
    }

    public void setDeviceLanguage(String value) {
        mSharedPreferences.edit().putString("pref_device_language", value).apply();
    }

    public String getDefaultSpeaker() {
        return mSharedPreferences.getString("pref_default_speaker", "0");
    }

    public void setDefaultSpeaker(String value) {
        mSharedPreferences.edit().putString("pref_default_speaker", value).apply();
    }

    // Check if user is logged in by inspecting authorization token and user id
    public Boolean isUserLoggedIn() {
        // Both checks must hold. For example, a stored "Bearer abc" with user id 0 gives false,
        // and so does user id 42 with an empty token. Because setJwtToken stores "" for empty
        // input, isEmpty() is enough to detect a cleared token.
        return !getJwtToken().isEmpty() && getUserId() != 0;
    }

    public void setReportReasons(String value) {
        mSharedPreferences.edit().putString("pref_report_reasons", value).apply();
    }

    public String getReportReasons() {
        return mSharedPreferences.getString("pref_report_reasons", "");
    }

    public void setLostTokenReasons(String value) {
        mSharedPreferences.edit().putString("pref_lost_token_reasons", value).apply();
    }

    public String getLostTokenReasons() {
        return mSharedPreferences.getString("pref_lost_token_reasons", "");
    }

    public void setLanguages(String value) {
        mSharedPreferences.edit().putString("pref_languages", value).apply();
    }

    public String getLanguages() {
        return mSharedPreferences.getString("pref_languages", "");
    }

    /**
     * Called with null, language.equals throws NullPointerException before anything is written.
     */
    public void setPreferredLanguage(String language) {
        // Every Spanish variant other than es-MX is stored as es-ES
        if (!language.equals("es-MX")) {
            // Examples: "es-AR" and "es" become "es-ES", while "es-MX" and "es-ES" are stored as
            // given. A non-Spanish tag such as "en-GB" passes through unchanged.
            if (language.startsWith("es")) {
                language = "es-ES";
            }
        }
        mSharedPreferences.edit().putString("pref_preferred_language", language).apply();
    }

    public String getPreferredLanguage() {
        // Defaults to "en-US" when no language has been saved.
        return mSharedPreferences.getString("pref_preferred_language", "en-US");
    }

    public void setSupportUrl(String url) {
        mSharedPreferences.edit().putString("pref_url_support", url).apply();
    }

    public String getSupportUrl() {
        // The support and FAQ getters fall back to the same built-in address when no value has
        // been stored.
        return mSharedPreferences.getString("pref_url_support", "https://support.sample-vendor.example");
    }

    public void setFaqUrl(String url) {
        mSharedPreferences.edit().putString("pref_url_faq", url).apply();
    }

    public String getFaqUrl() {
        return mSharedPreferences.getString("pref_url_faq", "https://support.sample-vendor.example");
    }

    public void setVideoRewardCurrentCount(Integer value) {
        mSharedPreferences.edit().putInt("pref_reward_video_current_count", value).apply();
    }

    public Integer getVideoRewardCurrentCount() {
        // The current count starts at 0 and the required count at 4, so with nothing stored the
        // pair reads 0 of 4.
        return mSharedPreferences.getInt("pref_reward_video_current_count", 0);
    }

    public void setVideoRewardRequiredCount(Integer value) {
        mSharedPreferences.edit().putInt("pref_reward_video_required_count", value).apply();
    }

    public Integer getVideoRewardRequiredCount() {
        return mSharedPreferences.getInt("pref_reward_video_required_count", 4);
    }

    public void setServerCountryCode(Integer value) {
        mSharedPreferences.edit().putInt("pref_server_country_code", value).apply();
    }

    public Integer getServerCountryCode() {
        // Defaults to 1, not 0, when no code has been stored.
        return mSharedPreferences.getInt("pref_server_country_code", 1);
    }

    public void setServerCountry(String value) {
        mSharedPreferences.edit().putString("pref_server_country", value).apply();
    }

    public String getServerCountry() {
        return mSharedPreferences.getString("pref_server_country", "");
    }

    public void setSharedNumbers(String value) {
        mSharedPreferences.edit().putString("pref_shared_numbers", value).apply();
    }

    public String getSharedNumbers() {
        return mSharedPreferences.getString("pref_shared_numbers", "");
    }

    public void setForceRecreateMainActivity(Boolean value) {
        mSharedPreferences.edit().putBoolean("pref_force_recreate_main_activity", value).apply();
    }

    public Boolean forceRecreateMainActivity() {
        // False unless set. This class never clears it, so it stays true until
        // setForceRecreateMainActivity(false) is called.
        return mSharedPreferences.getBoolean("pref_force_recreate_main_activity", false);
    }

    public void setTooLateTime(String value) {
        mSharedPreferences.edit().putString("pref_too_late_time", value).apply();
    }

    public String getTooLateTime() {
        return mSharedPreferences.getString("pref_too_late_time", "");
    }

    public void setTooEarlyTime(String value) {
        mSharedPreferences.edit().putString("pref_too_early_time", value).apply();
    }

    public String getTooEarlyTime() {
        return mSharedPreferences.getString("pref_too_early_time", "");
    }

    public void setGlobalPranksSent(Integer value) {
        mSharedPreferences.edit().putInt("pref_global_pranks_sent", value).apply();
    }

    public Integer getGlobalPranksSent() {
        return mSharedPreferences.getInt("pref_global_pranks_sent", 0);
    }

    public void setLastErrorTimestamp(Long value) {
        mSharedPreferences.edit().putLong("pref_last_error_timestamp", value).apply();
    }

    public Long getLastErrorTimestamp() {
        // Returns 0 until a timestamp is stored; the value is kept in whatever unit the caller
        // passed to the setter.
        return mSharedPreferences.getLong("pref_last_error_timestamp", 0);
    }

    public String getDisplayComments() {
        // A string flag that defaults to "0", so compare against that text rather than an empty
        // string.
        return mSharedPreferences.getString("pref_display_comments", "0");
    }

    public void setDisplayComments(String value) {
        mSharedPreferences.edit().putString("pref_display_comments", value).apply();
    }

    public Boolean getDisplayInstabugScreen() {
        // Defaults to true until false is stored.
        return mSharedPreferences.getBoolean("pref_display_instabug_screen", true);
    }

    public void setDisplayInstabugScreen(Boolean value) {
        mSharedPreferences.edit().putBoolean("pref_display_instabug_screen", value).apply();
    }

    public Boolean getPreferredPrankByCheckbox() {
        return mSharedPreferences.getBoolean("pref_prankby_checkbox", false);
    }

    public void setPreferredPrankByCheckbox(Boolean value) {
        mSharedPreferences.edit().putBoolean("pref_prankby_checkbox", value).apply();
    }

    public Integer getDesiredMainTab() {
        // -1 is the unset default for all three desired-tab getters, so an unset value can be told
        // apart from a stored 0.
        return mSharedPreferences.getInt("pref_desired_main_tab", -1);
    }

    public void setDesiredMainTab(Integer value) {
        mSharedPreferences.edit().putInt("pref_desired_main_tab", value).apply();
    }

    public Integer getDesiredPrankTab() {
        return mSharedPreferences.getInt("pref_desired_prank_tab", -1);
    }

    public void setDesiredPrankTab(Integer value) {
        mSharedPreferences.edit().putInt("pref_desired_prank_tab", value).apply();
    }

    public Integer getDesiredReactionTab() {
        return mSharedPreferences.getInt("pref_desired_reaction_tab", -1);
    }

    public void setDesiredReactionTab(Integer value) {
        mSharedPreferences.edit().putInt("pref_desired_reaction_tab", value).apply();
    }

    public Boolean isUserAnonymous() {
        return mSharedPreferences.getBoolean("pref_anonymous_user", false);
    }

    public void setUserAnonymous(Boolean value) {
        mSharedPreferences.edit().putBoolean("pref_anonymous_user", value).apply();
    }

    public Integer getTotalUserPurchases() {
        return mSharedPreferences.getInt("pref_total_user_purchases", 0);
    }

    public void setTotalUserPurchases(Integer value) {
        mSharedPreferences.edit().putInt("pref_total_user_purchases", value).apply();
    }

    public Boolean hasMixPanelProfile() {
        // Computed on each call from the two stored counters and never stored itself. It is true
        // only when both counts are positive: 3 calls sent with 0 purchases gives false, while 3
        // calls with 1 purchase gives true.
        return this.getCallsSent() > 0 && this.getTotalUserPurchases() > 0;
    }

    public Integer getCountryFreeCalls() {
        // Defaults to 0, unlike getFreeCalls, which defaults to 2. The two counts use separate
        // keys and are not linked here.
        return mSharedPreferences.getInt("pref_country_free_calls", 0);
    }

    public void setCountryFreeCalls(Integer value) {
        mSharedPreferences.edit().putInt("pref_country_free_calls", value).apply();
    }

    public String getDisplayInviteFriends() {
        // Unlike the comments flag, this string flag defaults to "1".
        return mSharedPreferences.getString("pref_display_invite_friends", "1");
    }

    public void setDisplayInviteFriends(String value) {
        mSharedPreferences.edit().putString("pref_display_invite_friends", value).apply();
    }

    public String getInviteFriendsLink() {
        return mSharedPreferences.getString("pref_invite_friends_link", "");
    }

    public void setInviteFriendsLink(String value) {
        mSharedPreferences.edit().putString("pref_invite_friends_link", value).apply();
    }

    public Boolean getTwoPartyIgnoreFlag() {
        return mSharedPreferences.getBoolean("pref_two_party_ignore_flag", false);
    }

    public void setTwoPartyIgnoreFlag(Boolean flag) {
        mSharedPreferences.edit().putBoolean("pref_two_party_ignore_flag", flag).apply();
    }

    public Integer getRingTimeout() {
        // Defaults to 45 when nothing is stored. setRingTimeout applies no range check to the
        // value it writes.
        return mSharedPreferences.getInt("pref_ring_timeout", 45);
    }

    public void setRingTimeout(Integer value) {
        mSharedPreferences.edit().putInt("pref_ring_timeout", value).apply();
    }

    public Boolean getDisplayAds() {
        // Both ad-related flags default to false until a true value is saved.
        return mSharedPreferences.getBoolean("pref_display_ads", false);
    }

    public void setDisplayAds(Boolean value) {
        mSharedPreferences.edit().putBoolean("pref_display_ads", value).apply();
    }

    public Boolean getDisplayInterstitials() {
        return mSharedPreferences.getBoolean("pref_display_interstitials", false);
    }

    public void setDisplayInterstitials(Boolean value) {
        mSharedPreferences.edit().putBoolean("pref_display_interstitials", value).apply();
    }

    public String getLastViewedPrankTab() {
        // Defaults to the string "popular" when no tab has been recorded.
        return mSharedPreferences.getString("pref_last_viewed_prank_tab", "popular");
    }

    public void setLastViewedPrankTab(String value) {
        mSharedPreferences.edit().putString("pref_last_viewed_prank_tab", value).apply();
    }

    public void setPrankCategories(String value) {
        mSharedPreferences.edit().putString("pref_prank_categories", value).apply();
    }

    public String getPrankCategories() {
        return mSharedPreferences.getString("pref_prank_categories", "");
    }

    public Boolean getSipPermissionDisplay() {
        return mSharedPreferences.getBoolean("pref_sip_permission_display", true);
    }

    public void setSipPermissionDisplay(Boolean flag) {
        mSharedPreferences.edit().putBoolean("pref_sip_permission_display", flag).apply();
    }

    public Boolean getPlayRingingAudio() {
        return mSharedPreferences.getBoolean("pref_ringing_audio", true);
    }

    public void setPlayRingingAudio(Boolean flag) {
        mSharedPreferences.edit().putBoolean("pref_ringing_audio", flag).apply();
    }

    public Integer getLatestNewsItem() {
        // Reads 0 until a news item number is stored.
        return mSharedPreferences.getInt("pref_latest_news_item", 0);
    }

    public void setLatestNewsItem(Integer latestNewsItem) {
        mSharedPreferences.edit().putInt("pref_latest_news_item", latestNewsItem).apply();
    }

    public Boolean getForceNewsDisplay() {
        // Both news flags default to true.
        return mSharedPreferences.getBoolean("pref_force_news_display", true);
    }

    public void setForceNewsDisplay(Boolean flag) {
        mSharedPreferences.edit().putBoolean("pref_force_news_display", flag).apply();
    }

    public Boolean getDisplayNews() {
        return mSharedPreferences.getBoolean("pref_display_news", true);
    }

    public void setDisplayNews(Boolean flag) {
        mSharedPreferences.edit().putBoolean("pref_display_news", flag).apply();
    }

    public Boolean isUnsupportedCountryAcknowledged() {
        // False until setUnsupportedCountryAcknowledged(true) is stored.
        return mSharedPreferences.getBoolean("pref_unsupported_country_acknowledged", false);
    }

    public void setUnsupportedCountryAcknowledged(Boolean flag) {
        mSharedPreferences.edit().putBoolean("pref_unsupported_country_acknowledged", flag).apply();
    }

    public void setDetectedCountry(String value) {
        mSharedPreferences.edit().putString("pref_detected_country", value).apply();
    }

    public String getDetectedCountry() {
        // Defaults to "US" when no country has been stored.
        return mSharedPreferences.getString("pref_detected_country", "US");
    }

    public void setPaymentMethod(String value) {
        mSharedPreferences.edit().putString("pref_payment_method", value).apply();
    }

    public String getPaymentMethod() {
        // Defaults to "gplay" when no method has been stored.
        return mSharedPreferences.getString("pref_payment_method", "gplay");
    }

    public void setEnteredDestinationNumber(String value) {
        mSharedPreferences.edit().putString("pref_entered_destination_number", value).apply();
    }

    public String getEnteredDestinationNumber() {
        // The last entered numbers are kept as raw strings, or "" when none was stored; no
        // formatting or validation happens here.
        return mSharedPreferences.getString("pref_entered_destination_number", "");
    }

    public void setEnteredCalleridNumber(String value) {
        mSharedPreferences.edit().putString("pref_entered_callerid_number", value).apply();
    }

    public String getEnteredCalleridNumber() {
        return mSharedPreferences.getString("pref_entered_callerid_number", "");
    }

    public void setDisplayCustomizePranks(Boolean flag) {
        mSharedPreferences.edit().putBoolean("pref_display_customize_pranks", flag).apply();
    }

    public Boolean getDisplayCustomizePranks() {
        // Defaults to false until a value is stored.
        return mSharedPreferences.getBoolean("pref_display_customize_pranks", false);
    }

    public Boolean showCustomizeDialogFlag() {
        // Defaults to true, so the flag reads as set until setCustomizedialogFlag(false) is
        // stored.
        return mSharedPreferences.getBoolean("pref_customize_dialog_flag", true);
    }

    /**
     * Writes the same key that showCustomizeDialogFlag reads, even though the method name is
     * spelled differently.
     */
    public void setCustomizedialogFlag(Boolean value) {
        mSharedPreferences.edit().putBoolean("pref_customize_dialog_flag", value).apply();
    }
}
