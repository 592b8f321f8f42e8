/*
 * Models the response to a send-prank request, decoded by Gson into private fields. It covers an
 * error, a call state, the call id and number, cost and remaining counts, record/live flags and
 * SIP connection fields. ErrorDeserializer lets the "error" value arrive either as an object or as
 * a bare string, but it applies only once it is registered on a GsonBuilder through
 * registerTypeAdapter. StateObject turns a numeric call code into a localized message taken from
 * the application instance. Error.toString returns just the message, so printing an error shows
 * its text.
 */
package com.TeldeRia.WebAPIs.JSONWrappers.API_V1;

import android.content.Context;

import com.SolsaLia.R;
import com.TeldeRia.PrankdialApplication;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;

public class SendPrankObject extends BaseGsonEntity implements Serializable {
    /**
     * Holds either a full error object or a wrapped plain string, depending on how
     * ErrorDeserializer handled the payload.
     */
    private Error error;

    /**
     * Package-private, unlike the other fields, and filled either by Gson or through setState.
     */
    StateObject state;

    private String prankcall_id;
    private String shortname;
    private String phone_number;
    /**
     * Remaining and cost are primitives and read 0 when the response omits them.
     */
    private int remaining;
    private int cost;
    private boolean record;
    private boolean live;

    public String getAsterisk_sip_pass() {
        return asterisk_sip_pass;
    }

    public void setAsterisk_sip_pass(String asterisk_sip_pass) {
        this.asterisk_sip_pass = asterisk_sip_pass;
    }

    public String getAsterisk_external_ip() {
        return asterisk_external_ip;
    }

    public void setAsterisk_external_ip(String asterisk_external_ip) {
        this.asterisk_external_ip = asterisk_external_ip;
    }

    private String asterisk_sip_user;

    private String asterisk_sip_pass;

    public String getAsterisk_sip_user() {
        return asterisk_sip_user;
    }

    public void setAsterisk_sip_user(String asterisk_sip_user) {
        this.asterisk_sip_user = asterisk_sip_user;
    }

    public String getAsterisk_sip_token() {
        return asterisk_sip_token;
    }

    public void setAsterisk_sip_token(String asterisk_sip_token) {
        this.asterisk_sip_token = asterisk_sip_token;
    }

    private String asterisk_sip_token;

    private String asterisk_external_ip;

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    /**
     * A top-level key distinct from Error.type. Gson fills it only from a key named exactly
     * "errorType", because Gson maps field names as-is by default.
     */
    private String errorType;

    /**
     * Gson uses this no-arg constructor to instantiate the object before setting fields
     * reflectively.
     */
    public SendPrankObject() {
    }

    public String getPrankcall_id() {
        return prankcall_id;
    }

    public void setPrankcall_id(String prankcall_id) {
        this.prankcall_id = prankcall_id;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public int getRemaining() {
        return remaining;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public boolean isRecord() {
        return record;
    }

    public void setRecord(boolean record) {
        this.record = record;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public StateObject getState() {
        return state;
    }

    public void setState(StateObject state) {
        this.state = state;
    }

    /**
     * Accepts both shapes of the "error" value, e.g. {"message":"x","seconds":30} or the bare
     * string "x".
     */
    public static class ErrorDeserializer implements JsonDeserializer<Error> {

        @Override
        public Error deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json instanceof JsonObject) {
                // A fresh Gson is used instead of the context, so decoding Error here does not
                // call back into this same deserializer and recurse.
                return new Gson().fromJson(json, Error.class);
            } else {
                // Non-object input becomes an Error holding only the message, with seconds 0 and
                // type null. For example "Too many calls" gives message "Too many calls".
                Error error = new Error();
                error.setMessage(json.getAsString());
                return error;
            }
        }
    }

    /**
     * Maps a call-progress code to its display text. The switch literals mirror the constants: -1
     * is the started/checking state and 0 through 6 cover ringing to finished. CODE_ERROR (-2) has
     * no case, so its message stays null, as it does for any unlisted code.
     */
    public static class StateObject implements Serializable {
        public static final int CODE_CALL_STARTED = -1;
        public static final int CODE_ERROR = -2;
        public static final int CODE_RINGING = 0;
        public static final int CODE_CALLED_IN = 1;
        public static final int CODE_CONNECTING = 2;
        public static final int CODE_CALL_IN_PROGRESS = 3;
        public static final int CODE_FINISH_VOICEMAIL = 4;
        public static final int CODE_FINISH_SUCCESSFUL = 5;
        public static final int CODE_FINISH_NOT_PICKED_UP = 6;

        int code;

        String message;

        public StateObject(int code) {
            // Strings are looked up through the application instance, which serves as the Context
            // here.
            Context context = PrankdialApplication.getInstance();
            this.code = code;
            // Example: new StateObject(3) stores code 3 and the text of
            // R.string.sendprank_status_3.
            switch (code) {
                case -1:
                    message = context.getString(R.string.sendprank_checking);
                    break;
                case 0:
                    message = context.getString(R.string.sendprank_status_0);
                    break;
                case 1:
                    message = context.getString(R.string.sendprank_status_1);
                    break;
                case 2:
                    message = context.getString(R.string.sendprank_status_2);
                    break;
                case 3:
                    message = context.getString(R.string.sendprank_status_3);
                    break;
                case 4:
                    message = context.getString(R.string.sendprank_status_4);
                    break;
                case 5:
                    message = context.getString(R.string.sendprank_status_5);
                    break;
                case 6:
                    message = context.getString(R.string.sendprank_status_6);
                    break;
                default:
                    break;
            }
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Error detail: a message, a seconds count and a type string, all filled by Gson or by
     * ErrorDeserializer.
     */
    public static class Error implements Serializable {
        String message;
        int seconds;
        String type;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getSeconds() {
            return seconds;
        }

        public void setSeconds(int seconds) {
            this.seconds = seconds;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            // Returns only the message, which is null when the server sent an error object with no
            // message key.
            return message;
        }
    }
}
