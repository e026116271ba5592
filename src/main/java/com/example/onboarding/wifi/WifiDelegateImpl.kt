/*
 * Connects the device to a Wi-Fi network named in a Flutter method call and answers that call with
 * a WifiConnectionStatus name. One request at a time is held in the methodCall and result fields.
 * It stays there from connect until reportState posts the answer on the main looper and clears it.
 * connect checks that Wi-Fi is on and that permissions are granted. startConnection then finds or
 * writes a saved configuration, and connectToNetwork waits for the link: through a default-network
 * callback above SDK O, through a broadcast receiver otherwise. A timeout posted on the same
 * handler answers with the current state if no listener answers first.
 */
package com.example.onboarding.wifi

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.example.onboarding.logging.Logger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The primary constructor can start with a pending call already set. wifiManager is declared
 * nullable but is dereferenced with !! everywhere, so any Wi-Fi operation needs it non-null.
 */
class WifiDelegateImpl  constructor(
        private val activity: Activity,
        private val wifiManager: WifiManager?,
        private var result: MethodChannel.Result?,
        private var methodCall: MethodCall?,
        private val permissionManager: PermissionManager) : WifiDelegate {
  companion object {
    /**
     * Request code sent with the permission request in connect; onRequestPermissionsResult returns
     * false for any other code.
     */
    const val REQUEST_WIFI_APPROVAL = 2
    const val TAG = "WifiDelegateImpl"
    /**
     * Milliseconds, 8 seconds, that connectToNetwork waits before timeoutRunnable answers with
     * whatever isConnectedToTarget reports.
     */
    const val TIMEOUT_WIFI_RECONNECT = 8000L
  }

  /**
   * Starts with no pending call and implements PermissionManager with the activity's runtime
   * permission APIs.
   */
  constructor(activity: Activity, wifiManager: WifiManager) : this(
        activity, wifiManager, null,
        null,
        object : PermissionManager {
          override fun requestPermissions(permissions: Array<String>, requestCode: Int) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
          }

          override fun hasPermission(permission: String): Boolean {
            return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
          }
        }) {
    Logger.logger.debug(TAG, "class $TAG created")
  }

  /**
   * At most one of these two listeners is set, chosen by SDK version; clearNetworkCallbacks
   * unregisters whichever exists.
   */
  private var wifiReceiver: WifiStateReceiver? = null
  private var networkCallback: ConnectivityManager.NetworkCallback? = null
  private val connectivityManager: ConnectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  /**
   * Bound to the main looper, so reportState and the timeout both run there and answer Flutter
   * from that thread.
   */
  private val handler: Handler = Handler(activity.mainLooper)
  /**
   * If a call is still pending it answers CONNECTED or NOT_CONNECTED from the live state;
   * otherwise it only drops listeners. clearNetworkCallbacks removes this runnable, so normally it
   * runs only when nothing answered within the timeout.
   */
  private val timeoutRunnable: Runnable = Runnable {
    Logger.logger.debug(TAG, "timeoutRunnable invoked")
    if (methodCall != null && result != null)
      reportState(if (isConnectedToTarget()) WifiConnectionStatus.CONNECTED else WifiConnectionStatus.NOT_CONNECTED)
    else {
      Logger.logger.warn(TAG, "Strange behavior. Should be finished")
      clearPendingRequest()
    }
  }

  /**
   * Permission checks and requests go through this interface rather than directly to the activity.
   */
  interface PermissionManager {
    fun requestPermissions(permissions: Array<String>, requestCode: Int)
    fun hasPermission(permission: String): Boolean
  }

  @SuppressLint("MissingPermission")
private fun findConfiguration(manager: WifiManager, ssid: String): WifiConfiguration? {
    val configuredNetworks: MutableList<WifiConfiguration>? = manager.configuredNetworks //first get all configurationNetworks
    configuredNetworks?.forEach {
      if (it.SSID == "\"$ssid\"") { //then compare SSID with your configurations SSID and if match return this config
        return it
      }
    }
    return null
  }

  /**
   * Builds a WPA-PSK entry over RSN that allows both TKIP and CCMP ciphers and is marked as a
   * hidden SSID. The password is quoted the same way as the SSID.
   */
  private fun createConfiguration(ssid: String, password: String): WifiConfiguration {
    val wifiConfiguration = WifiConfiguration()
    wifiConfiguration.SSID = quoteSsid(ssid)
    wifiConfiguration.allowedAuthAlgorithms.clear()
    wifiConfiguration.allowedGroupCiphers.clear()
    wifiConfiguration.allowedKeyManagement.clear()
    wifiConfiguration.allowedPairwiseCiphers.clear()
    wifiConfiguration.allowedProtocols.clear()
    wifiConfiguration.preSharedKey = quoteSsid(password)
    wifiConfiguration.hiddenSSID = true
    wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
    wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
    wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
    wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
    wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
    wifiConfiguration.status = WifiConfiguration.Status.ENABLED
    return wifiConfiguration
  }

  /**
   * A null argument becomes the text "null" in quotes, so a missing ssid argument compares against
   * that literal.
   */
  private fun quoteSsid(ssid:String?): String {
    return "\"$ssid\""
  }

  /**
   * Freeing result lets the next connect be accepted; it also removes listeners and the timeout.
   */
  private fun clearPendingRequest() {
    methodCall = null
    result = null
    clearNetworkCallbacks()
  }

  /**
   * Existing listeners and the timeout are dropped first, so at most one listener and one timeout
   * exist per request.
   */
  private fun connectToNetwork(netId: Int) {
    Logger.logger.debug(TAG, "setupNetworkCallback")
    clearNetworkCallbacks()
    // Strictly greater than O, so O itself takes the receiver path; clearNetworkCallbacks uses the
    // same test, so each listener is unregistered the way it was registered.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
      wifiManager!!.enableNetwork(netId, true)
      wifiManager.reconnect()
      networkCallback = WifiNetworkCallback()
      connectivityManager.registerDefaultNetworkCallback(networkCallback!!)
    } else {
      wifiReceiver = WifiStateReceiver()
      val intentFilter = IntentFilter()
      intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
      intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
      // The receiver is registered before connectTo, so the DISCONNECTED broadcast that connectTo
      // causes is not missed.
      activity.registerReceiver(wifiReceiver, intentFilter)
      wifiReceiver!!.connectTo(netId)
    }
    handler.postDelayed(timeoutRunnable, TIMEOUT_WIFI_RECONNECT)
  }

  /**
   * Posted rather than run directly. A second report for the same request, for example from the
   * callback and then the timeout, finds result null and sends nothing.
   */
  private fun reportState(state: WifiConnectionStatus) {
    handler.post {
      result?.success(state.name)
      clearPendingRequest()
    }
  }

  /**
   * Only result is checked for the busy state; methodCall is overwritten only when the slot is
   * free.
   */
  private fun setPendingCall(methodCall: MethodCall, result: MethodChannel.Result): Boolean {
    if (this.result != null) return false
    this.methodCall = methodCall
    this.result = result
    return true
  }

  /**
   * Also cancels the timeout in every case.
   */
  private fun clearNetworkCallbacks() {
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
      if (networkCallback != null) {
        Logger.logger.debug(TAG, " clearNetworkCallbacks -> unregisterNetworkCallback $networkCallback")
        connectivityManager.unregisterNetworkCallback(networkCallback!!)
        networkCallback = null
      }
    } else {
      if (wifiReceiver != null) {
        Logger.logger.debug(TAG, " clearNetworkCallbacks -> unregisterReceiver $wifiReceiver")
        // Unregistering a receiver that is no longer registered throws IllegalArgumentException;
        // it is caught so the field is still cleared.
        try {
          activity.unregisterReceiver(wifiReceiver)
        } catch (e: IllegalArgumentException) {
          e.printStackTrace()
        }
        wifiReceiver = null
      }
    }
    handler.removeCallbacks(timeoutRunnable)
  }

  private fun startConnection() {
    Logger.logger.debug(TAG, "Start connection")
    // Already on the target network: answer at once without touching saved configurations.
    if (isConnectedToTarget()) {
      reportState(WifiConnectionStatus.CONNECTED)
      return
    }

    val ssid = methodCall!!.argument<String>("ssid")
    val password = methodCall!!.argument<String>("password")

    if (ssid == null || password == null) {
      reportState(WifiConnectionStatus.INCORRECT_DATA)
      return
    }

   var existingConfig = findConfiguration(wifiManager!!,ssid)
   val netId: Int

    val wifiConfig = createConfiguration(ssid, password)
    // If the old entry can't be removed, it is overwritten with the new settings; if removal
    // succeeds, netId stays -1 so a fresh entry is added below, and the removed entry is gone.
    if (existingConfig != null) {
      val isRemoved = wifiManager.removeNetwork(existingConfig.networkId)
      netId = if (!isRemoved) {
        wifiConfig.networkId = existingConfig.networkId
        wifiManager.updateNetwork(wifiConfig)
      } else {
        existingConfig = null
        -1
      }
    }
    else {
      netId = -1
    }

    // Example: removal failed and updateNetwork returned 5, so 5 is used and no entry is added.
    // Removal succeeded or no config was found, so addNetwork supplies the id.
    val netId2 = if (netId == -1) wifiManager.addNetwork(wifiConfig) else netId
    // Removal failed, updateNetwork returned -1 and addNetwork also returned -1: existingConfig is
    // still set, so this test fails and the old entry's id is tried below.
    if (netId2 == -1 && existingConfig == null){
      val error = "Error: WifiConfiguration not ready. netId = $netId2  existingConfig = $existingConfig"
      Logger.logger.error(TAG, error)
      reportState(WifiConnectionStatus.NOT_CONNECTED)
      return
    }
    if (netId2 != -1){
      connectToNetwork(netId2)
      return
    }
    if (existingConfig != null){
      Logger.logger.warn(TAG, "Cant create new WifiConfig. Using local network config")
      connectToNetwork(existingConfig.networkId)
      return
    }

    val error2 = "Error: WifiConfiguration not ready. Existing Config missing, creation new config failed"
    Logger.logger.error(TAG, error2)
    reportState(WifiConnectionStatus.NOT_CONNECTED)
  }

  /**
   * True only when the active network is Wi-Fi and connected and the current SSID equals the
   * requested SSID in quotes. The SSID comes from the pending call, so with none pending it is
   * compared to the quoted text "null".
   */
  private fun isConnectedToTarget(): Boolean {
    val netInfo = connectivityManager.activeNetworkInfo
    val isConnected = (netInfo != null && netInfo.type == ConnectivityManager.TYPE_WIFI && wifiManager!!.connectionInfo?.ssid == quoteSsid(methodCall?.argument<String>("ssid")) && connectivityManager.activeNetworkInfo?.isConnected == true)
    Logger.logger.debug(TAG, " isConnected = $isConnected 1 = ${connectivityManager.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI} 2 = ${wifiManager!!.connectionInfo?.ssid == quoteSsid(methodCall?.argument<String>("ssid"))} 3 = ${connectivityManager.activeNetworkInfo?.isConnected}   connectionInfo.ssid = ${wifiManager!!.connectionInfo?.ssid} KEY_SSID = ${quoteSsid(methodCall?.argument<String>("ssid"))}")
    return isConnected
  }

  /**
   * Tries to switch Wi-Fi on when it is off and returns false only when setWifiEnabled refuses.
   */
  private fun ensureWifiEnabled(): Boolean {
    var isEnabled = true
    if (!wifiManager!!.isWifiEnabled) {
      Logger.logger.info(TAG, "WiFi is disabled. We need to enable it")
      isEnabled = wifiManager.setWifiEnabled(true)
      if (!isEnabled) {
        Logger.logger.error(TAG, "WiFi is disabled. We need to enable it manually from settings")
      }
    }
    return isEnabled
  }

  override fun connect(methodCall: MethodCall, result: MethodChannel.Result) {
    // While another request is pending, that one goes on and this caller is answered at once.
    if (!setPendingCall(methodCall, result)) {
      result.success(WifiConnectionStatus.NOT_CONNECTED.name)
      return
    }

    // The call already holds the slot, so failures from here on go through reportState to release
    // it.
    if (!ensureWifiEnabled()){
      reportState(WifiConnectionStatus.NOT_CONNECTED)
      return
    }

    val isPermissionGranted = (permissionManager.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            and permissionManager.hasPermission(Manifest.permission.CHANGE_WIFI_STATE))

    // The call stays pending here. clearNetworkCallbacks drops only listeners and the timeout, so
    // onRequestPermissionsResult can resume it with startConnection.
    if (!isPermissionGranted){
      Logger.logger.debug(TAG, "Permission request CHANGE_WIFI_STATE & ACCESS_FINE_LOCATION")
      permissionManager.requestPermissions(arrayOf(Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_WIFI_APPROVAL)
      clearNetworkCallbacks()
      return
    }

    startConnection()
  }

  /**
   * Answers true without changing any Wi-Fi state.
   */
  override fun disconnect(methodCall: MethodCall, result: MethodChannel.Result) {
    result.success(true)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
    // Granted only when every permission in the request above was granted.
    val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    if (requestCode == REQUEST_WIFI_APPROVAL) {
      if (granted && methodCall != null && result != null) {
        startConnection()
      }
      // A denial answers APPROVAL_FAILED and frees the slot even if no call is pending, in which
      // case nothing is sent.
      if (!granted)
        reportState(WifiConnectionStatus.APPROVAL_FAILED)
      return true
    }
    return false
  }

  /**
   * Reacts only to onAvailable for the default network. A network that is not the target is
   * ignored, and the request then waits for the timeout.
   */
  inner class WifiNetworkCallback : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
      super.onAvailable(network)
      Logger.logger.debug(TAG, "onAvailable ssid = ${wifiManager!!.connectionInfo.ssid} netInfo = ${connectivityManager.activeNetworkInfo?.type} connected = ${connectivityManager.activeNetworkInfo?.isConnected}")
      if (isConnectedToTarget()) {
        reportState(WifiConnectionStatus.CONNECTED)
      }
    }
  }

  /**
   * Two phases: connectTo disconnects, then the first DISCONNECTED broadcast enables the target
   * network and reassociates.
   */
  inner class WifiStateReceiver : BroadcastReceiver() {
    private var targetNetworkId = 0
    private var reconnectPending: Boolean = false

    /**
     * Stores the target id and arms reconnectPending; the actual enable happens in onReceive.
     */
    fun connectTo(networkId: Int) {
      Logger.logger.debug(TAG, "BroadcastReceiver connect to $networkId")
      wifiManager!!.disconnect()
      targetNetworkId = networkId
      reconnectPending = true
    }

    override fun onReceive(context: Context, intent: Intent) {
      val netExtraInfo: NetworkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)!!
      // Any connected Wi-Fi broadcast is checked against the target; other networks leave the
      // request waiting.
      if (netExtraInfo.state == NetworkInfo.State.CONNECTED && netExtraInfo.type == ConnectivityManager.TYPE_WIFI) {
        val netInfo = connectivityManager.activeNetworkInfo
        val connectionInfo = wifiManager!!.connectionInfo
        val ssid = connectionInfo.ssid
        Logger.logger.debug(TAG, "NetworkChangeReceiver.CONNECTED ssid = $ssid netInfo = ${netInfo?.type} connected = ${netInfo?.isConnected}")
        if (isConnectedToTarget()) {
          reportState(WifiConnectionStatus.CONNECTED)
        }
      } else if (netExtraInfo.state == NetworkInfo.State.DISCONNECTED && reconnectPending) {
        Logger.logger.debug(TAG, "NetworkInfo.State.DISCONNECTED")
        wifiManager!!.enableNetwork(targetNetworkId, true)
        wifiManager.reassociate()
        reconnectPending = false
      }
    }
  }
}
