package com.example.onboarding.wifi;

import d.b.c.a.j;
import d.b.c.a.k;
import d.b.c.a.m;

/**
 * Wi-Fi connect and disconnect entry points; each call answers through its result.
 */
public abstract interface WifiDelegate extends m.d_2 {
    void connect(j methodCall, k.d_2 result);

    void disconnect(j methodCall, k.d_2 result);
}
