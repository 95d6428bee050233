/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.utils) CompanyIdentifiers:
 * Bluetooth SIG company names (only Nordic's is known here).
 */
package no.nordicsemi.android.meshprovisioner.utils;

public class CompanyIdentifiers {
    public static String getCompanyName(short companyIdentifier) {
        if (companyIdentifier == 0x0059) {
            return "Nordic Semiconductor ASA";
        }
        return "Company ID unavailable";
    }
}
