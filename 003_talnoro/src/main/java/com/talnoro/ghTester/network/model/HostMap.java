/*
 * Keeps a two-way mapping between host ids and the physical resource ids placed on them, using one
 * map from each host to its set of resources and a reverse map from each resource to its host. The
 * add and remove methods update both maps together so that lookups in either direction agree. A
 * host must be registered with addHostId before any resources are added to it.
 */
package com.talnoro.ghTester.network.model;

import com.talnoro.utils.GeneralUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class HostMap {

  private final Map<String, Set<String>> m_physicalResourcesOf = new HashMap<>();
  private final Map<String, String> m_hostOf = new HashMap<>();

  public Collection<String> getHostIds() {
    return Collections.unmodifiableCollection(m_physicalResourcesOf.keySet());
  }

  public String getHostId(String physicalResourceId) {
    return m_hostOf.get(physicalResourceId);
  }

  public boolean isHostId(String physicalResourceId) {
    return m_physicalResourcesOf.containsKey(physicalResourceId);
  }

  public Collection<String> getPhysicalResourceIds(String hostId) {
    return GeneralUtils.unmodifiable(m_physicalResourcesOf.get(hostId));
  }

  public boolean addHostId(String hostID) {
    if (!isHostId(hostID)) {
      m_physicalResourcesOf.put(hostID, new HashSet<String>());
      return true;
    }
    return false;
  }

  public Set<String> removeHostId(String hostId) {
    Set<String> physicalResourceIds = GeneralUtils.unmodifiable(m_physicalResourcesOf.remove(hostId));
    // Drops the reverse entry for each resource of the removed host, so getHostId returns null for
    // those resources afterwards.
    for (String physicalResourceId : physicalResourceIds) {
      m_hostOf.remove(physicalResourceId);
    }
    return physicalResourceIds;
  }

  public boolean removePhysicalResourceId(String physicalResourceId) {
    String hostId = m_hostOf.remove(physicalResourceId);
    if (hostId != null) {
      Set<String> physicalResourceIds = m_physicalResourcesOf.get(hostId);
      if (physicalResourceIds != null) {

        physicalResourceIds.remove(physicalResourceId);
      }

      return true;
    }
    return false;
  }

  public void addPhysicalResourceId(String hostId, String physicalResourceId) {
    m_hostOf.put(physicalResourceId, hostId);
    // Throws NullPointerException if hostId was never added, because get returns null; by then the
    // reverse entry has already been written.
    m_physicalResourcesOf.get(hostId).add(physicalResourceId);
  }

}
