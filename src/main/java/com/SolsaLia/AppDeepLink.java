/*
 * Marks annotated activities with link paths under the package's app-scheme prefix.
 */
package com.SolsaLia;

import com.airbnb.deeplinkdispatch.DeepLinkSpec;

@DeepLinkSpec(prefix = {"android-app://com.SolsaLia"})
public @interface AppDeepLink {
    String[] value();
}
