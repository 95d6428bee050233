/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.data) ProvisionerDao: the Room
 * DAO of the provisioner table (ProvisionerDao_Impl in src/main/java implements it).
 */
package no.nordicsemi.android.meshprovisioner.data;

import java.util.List;

import no.nordicsemi.android.meshprovisioner.Provisioner;

public interface ProvisionerDao {
    void insert(Provisioner provisioner);

    void insert(List<Provisioner> provisioners);

    void delete(Provisioner provisioner);

    void update(Provisioner provisioner);

    void update(List<Provisioner> provisioners);

    void deleteAll();

    List<Provisioner> getProvisioners(String meshUuid);

    Provisioner getProvisioner(String meshUuid, boolean lastSelected);
}
