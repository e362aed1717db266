package com.velsania.wikibit;

/**
 * Receives the Huawei push token that MainActivity.getToken hands on.
 */
public interface GetHWToken {
    void huaiWeiToken(String token);
}
