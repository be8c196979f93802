/*
 * Stand-in for com.facebook.FacebookCallback (the Facebook SDK's login cannot run here): the outcome
 * of a login, delivered by CallbackManager.onActivityResult.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
