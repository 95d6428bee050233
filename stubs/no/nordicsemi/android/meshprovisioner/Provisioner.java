/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner) Provisioner: a provisioner of
 * the network with its allocated unicast, group and scene ranges.
 */
package no.nordicsemi.android.meshprovisioner;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a provisioner's ranges in lists; addRange only rejects a group range that one stored range
 * wholly covers and otherwise appends it, so overlapping ranges can sit side by side, whereas the
 * library merges them.
 */
public class Provisioner {
    private final String meshUuid;
    private final String provisionerUuid;
    private String provisionerName = "nRF Mesh Provisioner";
    private List<AllocatedUnicastRange> allocatedUnicastRanges;
    private final List<AllocatedGroupRange> allocatedGroupRanges;
    private final List<AllocatedSceneRange> allocatedSceneRanges;
    private Integer provisionerAddress;
    private int globalTtl = 5;
    public int nextAvailableAddress;
    private boolean lastSelected;

    public Provisioner(String provisionerUuid, List<AllocatedUnicastRange> allocatedUnicastRanges,
                       List<AllocatedGroupRange> allocatedGroupRanges, List<AllocatedSceneRange> allocatedSceneRanges,
                       String meshUuid) {
        this.provisionerUuid = provisionerUuid;
        this.allocatedUnicastRanges = allocatedUnicastRanges != null ? allocatedUnicastRanges : new ArrayList<>();
        this.allocatedGroupRanges = allocatedGroupRanges != null ? allocatedGroupRanges : new ArrayList<>();
        this.allocatedSceneRanges = allocatedSceneRanges != null ? allocatedSceneRanges : new ArrayList<>();
        this.meshUuid = meshUuid;
    }

    public String getMeshUuid() {
        return meshUuid;
    }

    public String getProvisionerUuid() {
        return provisionerUuid;
    }

    public String getProvisionerName() {
        return provisionerName;
    }

    public void setProvisionerName(String provisionerName) {
        this.provisionerName = provisionerName;
    }

    public List<AllocatedUnicastRange> getAllocatedUnicastRanges() {
        return allocatedUnicastRanges;
    }

    /**
     * The constructor keeps the caller's lists as given, but this setter stores a copy.
     */
    public void setAllocatedUnicastRanges(List<AllocatedUnicastRange> ranges) {
        this.allocatedUnicastRanges = new ArrayList<>(ranges);
    }

    public List<AllocatedGroupRange> getAllocatedGroupRanges() {
        return allocatedGroupRanges;
    }

    public List<AllocatedSceneRange> getAllocatedSceneRanges() {
        return allocatedSceneRanges;
    }

    /** Adds a group range unless an allocated range already covers it. */
    public boolean addRange(AllocatedGroupRange range) {
        for (AllocatedGroupRange r : allocatedGroupRanges) {
            if (r.getLowAddress() <= range.getLowAddress() && r.getHighAddress() >= range.getHighAddress()) {
                return false;
            }
        }
        return allocatedGroupRanges.add(range);
    }

    public Integer getProvisionerAddress() {
        return provisionerAddress;
    }

    public void setProvisionerAddress(Integer provisionerAddress) {
        this.provisionerAddress = provisionerAddress;
    }

    public int getGlobalTtl() {
        return globalTtl;
    }

    public void setGlobalTtl(int globalTtl) {
        this.globalTtl = globalTtl;
    }

    public boolean isLastSelected() {
        return lastSelected;
    }

    public void setLastSelected(boolean lastSelected) {
        this.lastSelected = lastSelected;
    }
}
