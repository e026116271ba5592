package com.example.onboarding.wifi

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import com.example.onboarding.logging.Logger
import d.b.c.a.j
import d.b.c.a.k
import d.b.c.a.m

class WifiMethodHandler private constructor(private val handler: WifiDelegate) : k.c_2 {
    override fun a(call: j, result: k.d_2) {
        when (call.a) {
            "connect" -> {
                Logger.logger.debug("WifiConnection", "NATIVE_CONNECT")
                handler.connect(call, result)
            }
            "disconnect" -> {
                Logger.logger.debug("WifiConnection", "NATIVE_DISCONNECT")
                handler.disconnect(call, result)
            }
            else -> result.a()
        }
    }

    companion object PluginRegistrant {
        // Returns true if already registered; otherwise claims the key and returns false.
        private fun registerIfAbsent(registry: m): Boolean {
            val key = WifiMethodHandler::class.java.canonicalName
            if (registry.a(key)) return true
            registry.b(key)
            return false
        }

        fun setupChannel(registrar: m.c_2)
        {
            val messenger = registrar.f()
            // This channel name must match the one used on the Dart side.
            val channel = k(messenger, "flutter.native/helper")

            val activity = registrar.activity()

            val wifiDelegate: WifiDelegate

            // From API 29 (Q) the delegate also gets a ConnectivityManager; older versions use
            // WifiDelegateImpl with the WifiManager alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                val connectivityManager = registrar.activeContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // WifiManager is taken from the application context, because the Android platform
                // flags a WifiManager obtained from an Activity context as a memory leak.
                val wifiManager =
                    registrar.activeContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

                wifiDelegate = WifiDelegateAPI29(
                    activity,
                    wifiManager,
                    connectivityManager
                )
            }
            else
            {
                val wifiManager =
                    registrar.activeContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

                wifiDelegate = WifiDelegateImpl(
                    activity,
                    wifiManager)
            }

            // The delegate must receive permission results, so it is registered as a listener.
            registrar.addRequestPermissionsResultListener(wifiDelegate)

            channel.a(WifiMethodHandler(wifiDelegate))
        }

        fun register(registry: m) {
            // Returns early when the handler is already registered, so a second call never creates
            // a second channel handler or adds a duplicate permission-result listener.
            if (registerIfAbsent(registry)) return
            val registrar = registry.b("flutter.native/helper")
            setupChannel(registrar)
        }
    }
}
