/*
 * Outcomes of a Wi-Fi connect request, reported by their constant names.
 */
package com.example.onboarding.wifi;

public enum WifiConnectionStatus {
    CONNECTED,
    NOT_CONNECTED,
    APPROVAL_FAILED,
    INCORRECT_DATA,
    WIFI_DISABLED
}
