/*
 * Stand-in for the Easemob chat SDK's event listener (the real SDK is native and is not served).
 */
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
