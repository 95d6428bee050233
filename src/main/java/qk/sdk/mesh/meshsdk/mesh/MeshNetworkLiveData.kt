package qk.sdk.mesh.meshsdk.mesh

import androidx.lifecycle.LiveData
import no.nordicsemi.android.meshprovisioner.MeshNetwork
import no.nordicsemi.android.meshprovisioner.NetworkKey

/**
 * The loaded mesh network, and the name to give the next provisioned node.
 */
class MeshNetworkLiveData : LiveData<MeshNetworkLiveData>() {
    var meshNetwork: MeshNetwork? = null
        private set
    var nodeName: String? = null

    val networkKeys: List<NetworkKey>?
        get() = meshNetwork?.netKeys

    fun loadNetworkInformation(meshNetwork: MeshNetwork) {
        this.meshNetwork = meshNetwork
        postValue(this)
    }
}
