// Stand-in for the Branch SDK: content to link to; generateShortUrl builds the link locally from the object and the link properties.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import java.util.LinkedHashMap;
import java.util.Map;

public class BranchUniversalObject {
    /** Base of every link the stand-in makes; no Branch server is involved. */
    private static final String LINK_BASE = "https://invite.link.example/";

    public enum CONTENT_INDEX_MODE {
        PUBLIC
    }

    private String canonicalIdentifier;
    private String title;
    private String description;
    private String imageUrl;
    private CONTENT_INDEX_MODE indexMode;
    private final Map<String, String> metadata = new LinkedHashMap<>();

    public BranchUniversalObject() {
    }

    public BranchUniversalObject setCanonicalIdentifier(String id) {
        canonicalIdentifier = id;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String url) {
        imageUrl = url;
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE mode) {
        indexMode = mode;
        return this;
    }

    /** Builds the link and hands it to the callback on the main thread. */
    public void generateShortUrl(Context context, LinkProperties properties, final Branch.BranchLinkCreateListener callback) {
        Uri.Builder link = Uri.parse(LINK_BASE).buildUpon();
        if (canonicalIdentifier != null && !canonicalIdentifier.isEmpty()) {
            link.appendQueryParameter("$canonical_identifier", canonicalIdentifier);
        }
        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            link.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        if (properties != null) {
            if (properties.getChannel() != null) {
                link.appendQueryParameter("~channel", properties.getChannel());
            }
            if (properties.getFeature() != null) {
                link.appendQueryParameter("~feature", properties.getFeature());
            }
            for (Map.Entry<String, String> entry : properties.getControlParams().entrySet()) {
                link.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        final String url = link.build().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLinkCreate(url, null);
                }
            }
        });
    }
}
