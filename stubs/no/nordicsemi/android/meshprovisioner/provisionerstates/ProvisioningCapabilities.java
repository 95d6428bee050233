/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.provisionerstates)
 * ProvisioningCapabilities: what an unprovisioned device reports (element count, OOB methods).
 */
package no.nordicsemi.android.meshprovisioner.provisionerstates;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.meshprovisioner.utils.AuthenticationOOBMethods;

/**
 * Only NO_OOB_AUTHENTICATION is ever listed here, whereas the library reads the device's
 * capabilities and also lists the static, output and input methods it reports.
 */
public class ProvisioningCapabilities {
    private final int numberOfElements;
    private final List<AuthenticationOOBMethods> availableOOBTypes = new ArrayList<>();

    public ProvisioningCapabilities(int numberOfElements) {
        this.numberOfElements = numberOfElements;
        availableOOBTypes.add(AuthenticationOOBMethods.NO_OOB_AUTHENTICATION);
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }

    public List<AuthenticationOOBMethods> getAvailableOOBTypes() {
        return availableOOBTypes;
    }
}
