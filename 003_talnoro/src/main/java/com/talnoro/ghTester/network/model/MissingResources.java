/*
 * Collects host addresses and subnet strings reported as missing, keeping each in its own hash set
 * so duplicates are stored once and null values are ignored on add. Whole collections can be
 * merged in or taken out with add and remove, and isEmpty is true only when both sets are empty.
 */
package com.talnoro.ghTester.network.model;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

class MissingResources {
  private final Collection<InetAddress> m_hosts = new HashSet<>();
  private final Collection<String> m_subnets = new HashSet<>();

  /**
   * @param address
   *          the missing host
   */
  public void addHost(final InetAddress address) {
    if (address != null) {
      m_hosts.add(address);
    }
  }

  /**
   * @param address
   *          the missing subnet
   */
  public void addSubnet(final String address) {
    if (address != null) {
      m_subnets.add(address);
    }
  }

  /**
   * @param address
   *          the missing host
   */
  public void removeHost(final InetAddress address) {
    m_hosts.remove(address);
  }

  /**
   * @param address
   *          the missing subnet
   */
  public void removeSubnet(final String address) {
    m_subnets.remove(address);
  }

  /**
   * @return the missing subnets
   */
  public Collection<String> getSubnets() {
    return Collections.unmodifiableCollection(m_subnets);
  }

  /**
   * @return the missing hosts
   */
  public Collection<InetAddress> getHosts() {
    return Collections.unmodifiableCollection(m_hosts);
  }

  /**
   * Merging is a set union, so hosts or subnets already held are not repeated.
   */
  public void add(final MissingResources other) {
    m_hosts.addAll(other.getHosts());
    m_subnets.addAll(other.getSubnets());
  }

  /**
   * Only entries that this object also holds are removed; entries found only in other have no
   * effect.
   */
  public void remove(final MissingResources other) {
    m_hosts.removeAll(other.getHosts());
    m_subnets.removeAll(other.getSubnets());
  }

  public boolean isEmpty() {
    if (getHosts().isEmpty() && getSubnets().isEmpty()) {
      return true;
    }
    return false;
  }
}
