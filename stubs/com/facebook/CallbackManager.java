package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's callback manager: no Facebook flow is ever started here, so no
 * result is ever its own.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false in this stub, unlike the SDK's manager, which returns true for
                    // results of its own registered flows.
                    return false;
                }
            };
        }
    }
}
