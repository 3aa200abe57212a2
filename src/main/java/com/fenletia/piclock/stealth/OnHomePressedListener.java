/*
 * Callback for two Home-key events: a short press and a long press.
 */
package com.fenletia.piclock.stealth;

public interface OnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();
}
