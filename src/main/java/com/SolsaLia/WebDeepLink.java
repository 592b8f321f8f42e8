package com.SolsaLia;

import com.airbnb.deeplinkdispatch.DeepLinkSpec;

/**
 * Universal Link deep linking
 */
@DeepLinkSpec(
        prefix = {"https://www.deeplink.example", "http://www.deeplink.example", "https://deeplink.example", "http://deeplink.example" }
)
public @interface WebDeepLink {
    // Each path given here is matched under every listed prefix.
    String[] value();
}
