/*
 * Stand-in for com.facebook.FacebookException (the Facebook SDK's login cannot run here): a login
 * failure handed to FacebookCallback.onError.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
