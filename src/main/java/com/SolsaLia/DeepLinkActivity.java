package com.SolsaLia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.DeepLinkHandler;
import com.airbnb.deeplinkdispatch.DeepLinkUri;

import java.util.Map;

/**
 * Opens the screen that a link names. The link's path parameters (e.g. {USERNAME}) and query
 * parameters arrive as string extras, with the link itself under DeepLink.URI and the flag
 * DeepLink.IS_DEEP_LINK set.
 */
@DeepLinkHandler({AppDeepLinkModule.class})
public class DeepLinkActivity extends Activity {
    private static final String TAG = "DeepLinkActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent sourceIntent = getIntent();
        Uri uri = sourceIntent.getData();

        if (uri == null) {
            Log.e(TAG, "No deep link given");
        } else {
            String uriString = uri.toString();
            DeepLinkEntry entry = new AppDeepLinkModuleLoader().parseUri(uriString);

            if (entry == null || entry.getType() != DeepLinkEntry.Type.CLASS) {
                Log.e(TAG, "No registered entity to handle deep link: " + uriString);
            } else {
                Map<String, String> parameters = entry.getParameters(uriString);
                DeepLinkUri deepLinkUri = DeepLinkUri.parse(uriString);
                for (String name : deepLinkUri.queryParameterNames()) {
                    for (String value : deepLinkUri.queryParameterValues(name)) {
                        parameters.put(name, value);
                    }
                }
                parameters.put(DeepLink.URI, uriString);

                Bundle extras = sourceIntent.getExtras() != null ? new Bundle(sourceIntent.getExtras()) : new Bundle();
                for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                    extras.putString(parameter.getKey(), parameter.getValue());
                }

                Intent intent = new Intent(this, entry.getActivityClass());
                intent.setAction(sourceIntent.getAction());
                intent.setData(uri);
                intent.putExtras(extras);
                intent.putExtra(DeepLink.IS_DEEP_LINK, true);
                intent.putExtra(DeepLink.REFERRER_URI, uri);
                if (getCallingActivity() != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                }
                startActivity(intent);
            }
        }
        finish();
    }
}
