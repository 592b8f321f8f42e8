// Stand-in for the Branch SDK: a local session whose referring parameters are read from the opening link's query; nothing is sent to Branch.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    /** Host of the links that BranchUniversalObject.generateShortUrl makes. */
    private static final String LINK_HOST = "invite.link.example";

    private static Branch instance;

    private Branch() {
    }

    public static synchronized Branch getAutoInstance(Context context) {
        return getInstance();
    }

    public static synchronized Branch getInstance() {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    /** Reports the opening link's query parameters as the referring parameters, on the main thread. */
    public boolean initSession(final BranchReferralInitListener callback, final Uri data, Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                BranchError error = null;
                try {
                    params.put("+clicked_branch_link", data != null && LINK_HOST.equals(data.getHost()));
                    if (data != null && data.isHierarchical()) {
                        for (String name : data.getQueryParameterNames()) {
                            params.put(name, data.getQueryParameter(name));
                        }
                    }
                } catch (JSONException e) {
                    error = new BranchError(e.getMessage());
                }
                if (callback != null) {
                    callback.onInitFinished(params, error);
                }
            }
        });
        return true;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }
}
