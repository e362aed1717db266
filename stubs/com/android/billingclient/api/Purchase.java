/* Stand-in for Google Play Billing (a billing service, not rebuilt here); see BillingClient. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public final class Purchase {
    /**
     * The library also defines UNSPECIFIED_STATE (0), which this stub lacks.
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String orderId;
    private final String purchaseToken;
    private final String sku;
    private final AccountIdentifiers accountIdentifiers;
    private final int purchaseState;

    /**
     * Built from plain fields here, while the library's Purchase is parsed from the purchase JSON
     * and its signature.
     */
    Purchase(String orderId, String purchaseToken, String sku, String accountId, int purchaseState) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.sku = sku;
        this.accountIdentifiers = new AccountIdentifiers(accountId);
        this.purchaseState = purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public static final class AccountIdentifiers {
        private final String obfuscatedAccountId;

        AccountIdentifiers(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
        }

        public String getObfuscatedAccountId() {
            return obfuscatedAccountId;
        }
    }
}
