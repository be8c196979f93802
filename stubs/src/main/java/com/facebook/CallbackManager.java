/*
 * Stand-in for com.facebook.CallbackManager (the Facebook SDK's login cannot run here): routes an
 * activity result to the callback registered for its request code (LoginManager registers its
 * FacebookCallback under LoginManager.REQUEST_CODE). onActivityResult returns false for a request
 * code nobody registered. ResultHandler and registerHandler are additions of the stand-in (the way
 * LoginManager registers), not the real SDK's API.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Handles the result of one request code. */
    interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    /** Registers handler for requestCode, replacing an earlier one. */
    void registerHandler(int requestCode, ResultHandler handler);

    final class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {

                private final Map<Integer, ResultHandler> handlers = new HashMap<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    ResultHandler handler = handlers.get(requestCode);
                    if (handler == null) {
                        return false;
                    }
                    handler.onActivityResult(resultCode, data);
                    return true;
                }

                @Override
                public void registerHandler(int requestCode, ResultHandler handler) {
                    handlers.put(requestCode, handler);
                }
            };
        }
    }
}
