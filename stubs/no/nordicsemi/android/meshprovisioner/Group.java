/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner) Group: a named group address.
 */
package no.nordicsemi.android.meshprovisioner;

public class Group {
    private final int address;
    private String name;

    public Group(int address, String name) {
        this.address = address;
        this.name = name;
    }

    public int getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }
}
