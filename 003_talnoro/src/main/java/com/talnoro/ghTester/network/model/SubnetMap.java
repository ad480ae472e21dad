/*
 * Keeps a two-way index between subnet IDs and host IDs: one map from each subnet to its set of
 * hosts, and one from each host back to its subnet. The add and remove methods update both maps
 * together so lookups work in either direction.
 */
package com.talnoro.ghTester.network.model;

import com.talnoro.utils.GeneralUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class SubnetMap {

  private final Map<String, Set<String>> m_hostsOf = new HashMap<String, Set<String>>();
  private final Map<String, String> m_subnetOf = new HashMap<String, String>();

  SubnetMap(){
  }

  public Collection<String> getSubnetIds() {
    return Collections.unmodifiableCollection(m_hostsOf.keySet());
  }

  public String getSubnetId(String hostId) {
    return m_subnetOf.get(hostId);
  }

  public boolean isSubnetId(String subnetId) {
    return m_hostsOf.containsKey(subnetId);
  }

  public Collection<String> getHostIds(String subnetId) {
    return GeneralUtils.unmodifiable(m_hostsOf.get(subnetId));
  }

  public boolean addSubnetId(String subnetId) {
    if(isSubnetId(subnetId)) {
      return false;
    }

    m_hostsOf.put(subnetId, new HashSet<String>());

    return true;
  }

  public Set<String> removeSubnetId(String subnetId) {
    Set<String> hostIds = GeneralUtils.unmodifiable(m_hostsOf.remove(subnetId));
    for (String hostId: hostIds) {
        m_subnetOf.remove(hostId);
    }
    return hostIds;
  }

  public boolean removeHostId(String hostId) {
    // Removing the reverse entry first finds the host's subnet, so the host can also be dropped
    // from that subnet's set.
    String subnetId = m_subnetOf.remove(hostId);
    if(subnetId != null) {
        Set<String> hostIds = m_hostsOf.get(subnetId);
        if(hostIds != null) {
            hostIds.remove(hostId);
        }
        return true;
    }
    return false;
  }

  /**
   * The subnet must already have been added, or the set lookup yields null. A host that is already
   * in another subnet is pointed at the new subnet, but it is not removed from the old subnet's
   * set.
   */
  public void addHostId(String subnetId, String hostId) {
    m_subnetOf.put(hostId, subnetId);
    m_hostsOf.get(subnetId).add(hostId);
  }
}
