/*
 * Bridges a Flutter method channel to native Wi-Fi connection handling. setupChannel picks a
 * delegate by SDK level (WifiDelegateAPI29 with ConnectivityManager and WifiManager from Android Q
 * on, WifiDelegateImpl with only WifiManager before), registers it for permission results, then
 * attaches a WifiMethodHandler that forwards "connect" and "disconnect" to it. register runs
 * setupChannel only after a registry check.
 */
package com.example.onboarding.wifi

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import com.example.onboarding.logging.Logger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * The delegate is fixed at construction, and the private constructor means instances come only
 * from setupChannel.
 */
class WifiMethodHandler private constructor(private val handler: WifiDelegate) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Each known method logs a tag and hands both call and result to the delegate, which then
        // owns the reply; any other name gets notImplemented.
        when (call.method) {
            "connect" -> {
                Logger.logger.debug("WifiConnection", "NATIVE_CONNECT")
                handler.connect(call, result)
            }
            "disconnect" -> {
                Logger.logger.debug("WifiConnection", "NATIVE_DISCONNECT")
                handler.disconnect(call, result)
            }
            else -> result.notImplemented()
        }
    }

    companion object PluginRegistrant {
        // Returns true if already registered; otherwise claims the key and returns false.
        private fun registerIfAbsent(registry: PluginRegistry): Boolean {
            // The class's canonical name is the registry key, so the check is per class, not per
            // channel.
            val key = WifiMethodHandler::class.java.canonicalName
            if (registry.hasPlugin(key)) return true
            registry.registrarFor(key)
            return false
        }

        fun setupChannel(registrar: PluginRegistry.Registrar)
        {
            val messenger = registrar.messenger()
            val channel = MethodChannel(messenger, "flutter.native/helper")

            val activity = registrar.activity()

            val wifiDelegate: WifiDelegate

            // Q is API 29, so SDK 29 or 30 takes the first branch and SDK 28 the second.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                val connectivityManager = registrar.activeContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // WifiManager comes from the application context, as Android lint requires to
                // avoid leaking an activity context.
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

            // The handler is attached last, once the delegate already listens for permission
            // results.
            channel.setMethodCallHandler(WifiMethodHandler(wifiDelegate))
        }

        fun register(registry: PluginRegistry) {
            // Returns early when the handler is already registered, so a second call never creates
            // a second channel handler or adds a duplicate permission-result listener.
            if (registerIfAbsent(registry)) return
            // This registrar is taken under the channel name, a different key from the one
            // registerIfAbsent claims.
            val registrar = registry.registrarFor("flutter.native/helper")
            setupChannel(registrar)
        }
    }
}
