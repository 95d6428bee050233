/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.utils) AuthenticationOOBMethods.
 */
package no.nordicsemi.android.meshprovisioner.utils;

public enum AuthenticationOOBMethods {
    NO_OOB_AUTHENTICATION
}
