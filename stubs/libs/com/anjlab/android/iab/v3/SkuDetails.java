// Stand-in for android-inapp-billing-v3: a product listing of the store (the stand-in store lists none).
package com.anjlab.android.iab.v3;

public class SkuDetails {
    public final String productId;
    public final String title;
    public final String description;
    public final String currency;
    public final Long priceLong;
    public final String priceText;

    public SkuDetails(String productId, String title, String description, String currency, Long priceLong, String priceText) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.currency = currency;
        this.priceLong = priceLong;
        this.priceText = priceText;
    }
}
