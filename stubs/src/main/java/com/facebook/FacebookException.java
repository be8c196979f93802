/*
 * Stand-in for com.facebook.FacebookException (the Facebook SDK's login cannot run here): the type
 * of a login failure in FacebookCallback.onError. The stand-in login never fails, so none is made.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
