package com.vallatec.wikipaysdklibrary.entity;

import com.google.gson.Gson;

/**
 * A payment app's answer; toString() is the JSON that Dart receives.
 */
public class WikiPayResult {
    private String code;
    private String transactionNo;

    public void setCode(String code) {
        this.code = code;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
