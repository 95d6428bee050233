/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner) MeshStatusCallbacks: mesh
 * messages received from nodes.
 */
package no.nordicsemi.android.meshprovisioner;

import no.nordicsemi.android.meshprovisioner.transport.MeshMessage;

public interface MeshStatusCallbacks {
    void onMeshMessageReceived(int src, MeshMessage meshMessage);
}
