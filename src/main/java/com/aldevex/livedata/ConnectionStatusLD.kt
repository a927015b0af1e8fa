/*
 * Publishes whether a cellular or Wi-Fi network is up as LiveData, registering a network callback
 * only while observed. The callback tracks available networks in a set and posts a status on each
 * change, using postValue because it runs off the main thread. onInactive unregisters the callback
 * and clears the set, so a later onActive starts from an empty set.
 */
package com.aldevex.livedata

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.LiveData

class ConnectionStatusLD(val context: Context?) : LiveData<ConnectionStatusLD.ConnectionStatus>() {

  /**
   * A network matches this request if it has any one of the added transport types.
   */
  private val networkRequest: NetworkRequest = NetworkRequest.Builder().run {
    addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
    addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
  }.build()

  private val connectivityManager by lazy {
    // Null when context is null or the service is not a ConnectivityManager, and then registering
    // and unregistering are skipped.
    context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
  }

  /** The matching networks that are up; losing one leaves the connection on while another is. */
  private val networks = java.util.Collections.synchronizedSet(HashSet<Network>())

  private val networkCallback = object : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
      super.onAvailable(network)
      networks.add(network)
      postValue(ConnectionStatus(true))
    }

    override fun onLost(network: Network) {
      super.onLost(network)
      networks.remove(network)
      // For example, with Wi-Fi and cellular both up, losing Wi-Fi leaves cellular in the set, so
      // true is posted.
      postValue(ConnectionStatus(networks.isNotEmpty()))
    }

    override fun onUnavailable() {
      super.onUnavailable()
      postValue(ConnectionStatus(false))
    }
  }

  data class ConnectionStatus(val connected: Boolean)

  override fun onActive() {
    super.onActive()
    connectivityManager?.registerNetworkCallback(networkRequest, networkCallback)
  }

  override fun onInactive() {
    super.onInactive()
    connectivityManager?.unregisterNetworkCallback(networkCallback)
    networks.clear()
  }
}
