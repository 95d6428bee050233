/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.transport)
 * ProxyConfigAddAddressToFilter: adds addresses to the proxy's filter.
 */
package no.nordicsemi.android.meshprovisioner.transport;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.meshprovisioner.utils.AddressArray;

public class ProxyConfigAddAddressToFilter extends MeshMessage {
    private final List<AddressArray> addresses;

    public ProxyConfigAddAddressToFilter(List<AddressArray> addresses) {
        this.addresses = new ArrayList<>(addresses);
        mParameters = new byte[addresses.size() * 2];
        for (int i = 0; i < addresses.size(); i++) {
            System.arraycopy(addresses.get(i).getAddress(), 0, mParameters, i * 2, 2);
        }
    }

    @Override
    public int getOpCode() {
        return 0x01;
    }
}
