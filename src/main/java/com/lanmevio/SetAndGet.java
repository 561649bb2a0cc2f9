/*
 * Stores the last code passed to setResponseCode in a static field that every instance shares.
 */
package com.lanmevio;

/**
 * Keeps the response code of the last request that ServerClient made.
 */
public class SetAndGet {
    private static String responseCode;

    public void setResponseCode(String code) {
        responseCode = code;
    }
}
