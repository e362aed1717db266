/* Stand-in for Google Play Billing (a billing service, not rebuilt here); see BillingClient. */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String price;
    private final String currencyCode;
    private final long priceAmountMicros;

    SkuDetails(String sku, String price, String currencyCode, long priceAmountMicros) {
        this.sku = sku;
        this.price = price;
        this.currencyCode = currencyCode;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return currencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @Override
    public String toString() {
        // The real class prints its original JSON here, while this stub prints the id, price and
        // currency.
        return "SkuDetails " + sku + " " + price + " " + currencyCode;
    }
}
