/*
 * Keeps an in-memory tree of subnets, hosts and the physical resources placed under them. The tree
 * is built from the application model's items and kept current by listening to its add, remove and
 * change events. A background job builds it by walking subnets, then hosts, then other physical
 * types, and an application model listener applies later events; both hold m_lock while they
 * change the maps. A resource's host is found by matching the address or name a plug-in translator
 * reports against cached host resources, and a host's subnet by matching its derived subnet
 * address. Items with no matching parent wait in m_itemsWithMissingParent, the absent hosts and
 * subnets are collected in a MissingResources and created by a workspace job, and ITEM_ADDED
 * events for hosts and subnets run repair passes over the waiting items.
 */
package com.talnoro.ghTester.network.model;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.architectureschool.model.HostMachineEditableResource;
import com.talnoro.ghTester.architectureschool.model.SubNetEditableResource;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.lang.Provider;
import com.talnoro.utils.GeneralUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.ObjectUtils;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class NetworkModel {

    /**
     * Source of all items read at initialisation, and the model that newly created hosts and
     * subnets are added to.
     */
    private final IApplicationModel m_appModel;
	/**
	 * Each get() builds a fresh resource bound to the project; X_createHostItem and
	 * X_createSubnetItem take one per item they create.
	 */
	private final Provider<HostMachineEditableResource> m_createHost;
	private final Provider<SubNetEditableResource> m_createSubNet;
	/**
	 * Host ids and the physical resource ids placed under each; read and changed only while m_lock
	 * is held.
	 */
	private final HostMap m_hosts = new HostMap();

	/**
	 * Set true only at the end of a completed X_initialise; volatile because listener registration
	 * and X_fireItemEvent read it without the lock.
	 */
	private volatile boolean m_initialised = false;

	/**
	 * Copy-on-write so listeners can be added or removed while X_fireItemEvent is iterating;
	 * adding the same listener twice keeps one entry.
	 */
	private final Set<NetworkModelListener> m_listeners = new CopyOnWriteArraySet<NetworkModelListener>();
    
    /** Local cache of the editable resources of the network items, keyed by item id */
    private final Map<String, EditableResource> m_localEditableResourceCache = Collections.synchronizedMap(new HashMap<String, EditableResource>());
    /**
     * Reentrant because locked methods call other locking methods, such as
     * X_findHostIdBySerializedHostAddress calling getHosts while the listener already holds the
     * lock.
     */
    private final ReentrantLock m_lock = new ReentrantLock();
    //the created, but not yet registered as existing objects
    private final MissingResources m_requestResources = new MissingResources();
    /**
     * Subnet ids and the host ids placed under each.
     */
    private final SubnetMap m_subnets = new SubnetMap();

    /**
     * Hosts with no matching subnet and resources with no matching host; the removal paths treat
     * an id as being either here or under a parent, and check this set first.
     */
    private final Set<String> m_itemsWithMissingParent = new HashSet<String>();
    
    // Initialisation
    private Job initializationJob;
	/**
	 * Polled by X_initialise between items on the job's thread; volatile so the value set in
	 * shutdownAndWait is seen there.
	 */
	private volatile boolean shuttingDown;
    
    /**
     * Only wires the factories; nothing is loaded or listened to until initialise and listenTo are
     * called.
     */
    public NetworkModel(final Project project) {
        m_appModel = project.getApplicationModel();
        m_createHost = new Provider<HostMachineEditableResource>(){
        	@Override
            public HostMachineEditableResource get(){
        		return new HostMachineEditableResource(project);
        	}
        };
        m_createSubNet = new Provider<SubNetEditableResource>(){
        	@Override
            public SubNetEditableResource get(){
        		return new SubNetEditableResource(project);
        	}
        };
    }

    public void addNetworkModelListener(final NetworkModelListener listener) {
        m_listeners.add(listener);
    }

    /**
     * With init true, an already initialised model calls onChange at once so the listener can read
     * current state; before that, the listener waits for the onChange fired at the end of
     * X_initialise.
     */
    public void addNetworkModelListener(final NetworkModelListener listener, final boolean init) {
        addNetworkModelListener(listener);
        if (init) {
            if (m_initialised) {
                listener.onChange();
            }
        }
    }

    /**
     * X_updatePhysicalResource uses this as the "before" host when checking whether a resource has
     * moved.
     */
    public String getHostForPhysicalResource(final String physicalResourceID) {
    	lock();
    	try {
    		return m_hosts.getHostId(physicalResourceID);
    	}
    	finally {
    		unlock();
    	}
    }

    /**
     * Iterated by the X_findHostIdBy* scans while the caller holds the lock.
     */
    public Collection<String> getHosts() {
    	lock();
    	try {
    		return m_hosts.getHostIds();
    	}
    	finally {
    		unlock();
    	}
    }

    public Iterable<String> getHostsForSubnets(final String subnetID) {
    	lock();
    	try {
    		return m_subnets.getHostIds(subnetID);
    	}
    	finally {
    		unlock();
    	}
    }
    
    public Collection<String> getPhysicalResourcesForHost(final String hostID) {
    	lock();
    	try {
    		return m_hosts.getPhysicalResourceIds(hostID);
    	}
    	finally {
    		unlock();
    	}
    }

    public Collection<String> getSubnets() {
    	lock();
    	try {
    		return m_subnets.getSubnetIds();
    	}
    	finally {
    		unlock();
    	}
    }

    /**
     * Ids of hosts and resources that currently have no parent in the tree.
     */
    public Collection<String> getUnconfiguredItems() {
        lock();
        try {
            return GeneralUtils.unmodifiable(m_itemsWithMissingParent);
        }
        finally {
            unlock();
        }
    }

    /**
     * Returns at once; X_initialise runs later on an Eclipse job thread. Synchronized with
     * shutdownAndWait so the job field is not replaced while shutdown is joining it.
     */
    public synchronized void initialise() {
    	initializationJob = new Job(GHMessages.NetworkModel_networkmodelInitialise) {
            @Override
			public IStatus run(final IProgressMonitor monitor) {
                X_initialise();
                return Status.OK_STATUS;
            }
        };
        initializationJob.setPriority(Job.SHORT);
        initializationJob.schedule();
    }
    
    // shuttingDown breaks out of the initialisation loop, which is then
    // cancelled and waited for.
    public synchronized void shutdownAndWait() {
    	// Set before cancel: a running Job's run method is not stopped by cancel, and X_initialise
    	// does not check its monitor, so this flag is what makes it return early.
    	shuttingDown = true;
    	if (initializationJob != null) {
    		initializationJob.cancel();
    		try {
				// Blocks until the job has finished or returned early; an interrupt just ends the
				// wait.
				initializationJob.join();
			} catch (InterruptedException e) {
				// Ignore
			}
    	}
	}

	public boolean isHost(final String physicalResourceID) {
    	lock();
    	try {
    		return m_hosts.isHostId(physicalResourceID);
    	}
    	finally {
    		unlock();
    	}
    }

    /**
     * Each call registers a separate listener with its own pending state, filtered to the
     * supported resource types.
     */
    public void listenTo(final IApplicationModel model) {
		final EnumSet<ApplicationModelEventType> events = EnumSet
		        .copyOf(IApplicationModel.EVENTS_WITH_ITEM);
		// Needed so work held back while the event source was adjusting is flushed when the batch
		// ends.
		events.add(ApplicationModelEventType.END_BATCH_MODE);
        model.addListener(X_getApplicationModelListener(), events,
                NetworkModelUtils.getListenerSupportedResourceTypes());
    }

    /**
     * Public so callers can hold the lock across several queries for a consistent view; each lock
     * must be paired with unlock on the same thread, or ReentrantLock throws
     * IllegalMonitorStateException.
     */
    public void lock() {
		m_lock.lock();
	}

	public void removeNetworkModelListener(final NetworkModelListener listener) {
        m_listeners.remove(listener);
    }

	public void unlock() {
		m_lock.unlock();
	}

	/**
	 * Places a physical resource under the host its translator reports. The reported name is
	 * resolved to an address; a host whose cached IP matches, or whose name matches when
	 * resolution gives null, gets the resource. Otherwise the address is recorded as missing and
	 * the resource waits. Returns true when placed or newly put in the waiting set, false when it
	 * was already waiting.
	 */
	private boolean X_addHostChild(final String physicalItemID, final MissingResources missing) {
		final String reportedHost = X_getReportedHost(physicalItemID);
        final InetAddress address = NetworkModelUtils.getAddressByName(reportedHost);
    	final String now = X_findHostId(address, reportedHost);
        if (now == null) {
        	missing.addHost(address);
        	return X_addToItemsWithMissingParent(physicalItemID);
        }
        m_hosts.addPhysicalResourceId(now, physicalItemID);
        return true;
	}

    /**
     * Places a host under the subnet derived from its cached IP and name; with no match, the
     * subnet address is recorded as missing and the host waits. Returns values as X_addHostChild
     * does.
     */
    private boolean X_addSubnetChild(final String hostID, final MissingResources missing) {
		final String subnetAddress = X_getSubnetAddress(hostID);
        final String now = X_findSubnetId(subnetAddress);
        if (now == null) {
        	missing.addSubnet(subnetAddress);
        	return X_addToItemsWithMissingParent(hostID);
        }
        m_subnets.addHostId(now, hostID);
		return true;
	}

	/**
	 * False when the id was already waiting, so a repeat failure is not counted as a change.
	 */
	private boolean X_addToItemsWithMissingParent(final String networkItemID) {
		return m_itemsWithMissingParent.add(networkItemID);
	}

	/**
	 * Builds a host resource from the address's IP text and host name and adds it to the
	 * application model; a failure is printed and the item is not created.
	 */
	private void X_createHostItem(final InetAddress address) {
        try {
        	final HostMachineEditableResource r = m_createHost.get();
            r.setIPAddress(address.getHostAddress());
            r.setName(address.getHostName());
            DomainModelUtils.addPhysicalResource(m_appModel, r);
        }
        catch (final ApplicationModelException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs in a WorkspaceJob, so creation happens after the caller returns and without m_lock; the
     * lookups inside take m_lock themselves.
     */
    protected void X_createMissingResources(final MissingResources missing) {
    	new WorkspaceJob(GHMessages.NetworkModel_createMissing) {
			@Override
			public IStatus runInWorkspace(final IProgressMonitor monitor) throws CoreException {
		        // The requested resources are held under this lock while the
		        // missing hosts and subnets are created below.
				synchronized (m_requestResources) {
		    		// Entries already in m_requestResources are taken out of this batch before the
		    		// batch is added there.
		    		missing.remove(m_requestResources);
		    		if (!missing.isEmpty()) {
			    		m_requestResources.add(missing);
			    		// Each entry is dropped from m_requestResources and rechecked against the
			    		// current tree, so a subnet or host that appeared after being recorded is
			    		// not created again.
			    		for (final String subnetAddress : missing.getSubnets()) {
			    			m_requestResources.removeSubnet(subnetAddress); 
			                if (X_subnetStillMissing(subnetAddress)) {
			                    X_createSubnetItem(subnetAddress);
			            	}
			            }
			    		for (final InetAddress hostAddress : missing.getHosts()) {
			    			m_requestResources.removeHost(hostAddress);
			                if (X_hostStillMissing(hostAddress)) {
			                    X_createHostItem(hostAddress);
			                }
			            }
		    		}
		    	}
				return Status.OK_STATUS;
			}
    	}.schedule();
    }

    /**
     * Builds a subnet resource with the fixed name "Subnet" and adds it to the application model;
     * a failure is printed and the item is not created.
     */
    private void X_createSubnetItem(final String subnet) {
        try {
        	final SubNetEditableResource r = m_createSubNet.get();
            r.setSubnet(subnet);
            r.setName("Subnet");//$NON-NLS-1$
            DomainModelUtils.addPhysicalResource(m_appModel, r);
        }
        catch (final ApplicationModelException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the id of the known host with the given address, or with the given
     * hostname if there is no address; null if the host is not known.
     * 
     * @param hostAddress the resolved address, may be null
     * @param hostname the reported hostname
     * @return null if the host is not known
     */
    private String X_findHostId(final InetAddress hostAddress, final String hostname) {
        if (hostAddress != null) {
            return X_findHostIdBySerializedHostAddress(hostAddress.getHostAddress());
        }
        return X_findHostIdBySerializedHostname(hostname);
    }
    
    /**
     * Linear scan over all hosts comparing cached IP text; ObjectUtils.equals makes two nulls
     * equal and one null unequal.
     */
    private String X_findHostIdBySerializedHostAddress(final String hostAddress) {
        for (final String hostId : getHosts()) {
            if (ObjectUtils.equals(hostAddress, X_getCacheSerializedHostAddress(hostId))) {
                return hostId;
            }
        }
        return null;
    }
    
    /**
     * Same scan, but comparing the cached host names.
     */
    private String X_findHostIdBySerializedHostname(final String hostname) {
        for (final String hostId : getHosts()) {
            if (ObjectUtils.equals(hostname, X_getCacheSerializedHostname(hostId))) {
                return hostId;
            }
        }
        return null;
    }
    
    /**
     * Returns the id of the subnet that has the given subnet address,
     * or null if this is not already known to the framework.
     * 
     * @param subnetAddress the subnet address to query
     * @return null if the subnet is not known
     */
    private String X_findSubnetId(final String subnetAddress) {
        // A null subnet address never matches, so its host stays waiting.
        if (subnetAddress != null) {
            for (final String subnetID : getSubnets()) {
                if (subnetAddress.equals(X_getCachedSerializedSubnetAddress(subnetID))) {
                    return subnetID;
                }
            }
        }
        return null;
    }

	/**
	 * Does nothing before initialisation; listeners run on the caller's thread, and from most
	 * callers m_lock is held while they run.
	 */
	private void X_fireItemEvent() {
		if (!m_initialised) {
			return;
		}
		for (final NetworkModelListener listener : m_listeners) {
			listener.onChange();
		}
    }

    /**
     * Built once per listenTo call; its isDirty flag and missing collection persist across events
     * until a flush.
     */
    private IApplicationModelListener X_getApplicationModelListener() {
        return new IApplicationModelListener() {
            // Set when a change arrived while the source was adjusting; cleared when
            // END_BATCH_MODE fires the deferred onChange.
            boolean isDirty = false;
            // Collects absent hosts and subnets across events until a flush hands it to
            // X_createMissingResources.
            MissingResources missing = new MissingResources();
            
            @Override
			public void applicationItemEvent(final ApplicationModelEvent event) {
                // This branch runs without m_lock and acts only when a change was deferred during
                // the batch.
                if (event.getType() == ApplicationModelEventType.END_BATCH_MODE) {
                    if (isDirty) {
                        isDirty = false;
                        X_createMissingResources(missing);
                        // A fresh collection is needed because the scheduled job keeps the one it
                        // was given.
                        missing = new MissingResources();
                        X_fireItemEvent();
                    }
                }
                else {
	            	lock();
	            	try {
	            		// The cache is refreshed first so the lookups in the handlers see the
	            		// item's new state.
	            		X_updateCache(event);
	                    boolean change = false;
	                    if (event.getType() == ApplicationModelEventType.ITEM_ADDED) {
	                        change = X_processCreatedOrLoadedEvent(event, missing);
	                    }
	                    else if (event.getType() == ApplicationModelEventType.ITEM_REMOVED) {
	                        change = X_processRemovedEvent(event, missing);
	                    }
	                    else if (event.getType() == ApplicationModelEventType.ITEM_CHANGED) {
	                    	change = X_processUpdatedEvent(event, missing);
	                    }
	                    // Outside a batch, onChange fires only when nothing is missing. Example: a
	                    // host added with no known subnet is newly waiting, so change is true but
	                    // missing holds the subnet address and nothing fires; the created subnet's
	                    // own ITEM_ADDED event later repairs the host and can fire.
	                    if (change) {
	                    	if (!event.getSource().isAdjusting()) {
	                    		if (missing.isEmpty()) {
	                    			X_fireItemEvent();
	                    		}
	                    	}
	                    	else {
	                    		isDirty = true;
	                    	}
	                    }
	                    // Every non-adjusting event flushes missing, even when it changed nothing.
	                    if (!event.getSource().isAdjusting()) {
	                		X_createMissingResources(missing);
	                		missing = new MissingResources();
	                    }
	            	}
	            	finally {
	            		unlock();
	            	}
	            }
            }

            // Uses | rather than || so every step runs even after one reports a change. A new
            // subnet is added and waiting hosts are rechecked against it; a new host is added,
            // placed under its subnet, and waiting resources are rechecked against it.
            private boolean X_processCreatedOrLoadedEvent(final ApplicationModelEvent event, final MissingResources missing) {
                if ("sub_net_resource".equals(event.getItem().getType())) {
                	return
                		m_subnets.addSubnetId(event.getItem().getID()) |
                		X_repairUnconfiguredHosts(missing);
                }
                else if ("host_machine_resource".equals(event.getItem().getType())) {
                    return
                    	m_hosts.addHostId(event.getItem().getID()) |
                    	X_addSubnetChild(event.getItem().getID(), missing) |
                    	X_repairUnconfiguredPhysicalResources(missing);
                }
                else {
                    // Any other supported type is treated as a physical resource to place under a
                    // host.
                    return X_addHostChild(event.getItem().getID(), missing);
                }
            }

            // Dispatches by type; a removed subnet or host puts its children back into the waiting
            // set.
            private boolean X_processRemovedEvent(final ApplicationModelEvent event, final MissingResources missing) {
                if ("sub_net_resource".equals(event.getItem().getType())) {
                    return X_removeSubnet(event.getItem().getID(), missing);
                }
                if ("host_machine_resource".equals(event.getItem().getType())) {
                    return X_removeHost(event.getItem().getID(), missing);
                }
                return X_removePhysicalResource(event.getItem().getID());
            }

            // Dispatches by type to re-place the item whose serialized state may now point at a
            // different parent.
            private boolean X_processUpdatedEvent(final ApplicationModelEvent event, final MissingResources missing) {
                if ("sub_net_resource".equals(event.getItem().getType())) {
                    return X_updateSubnet(event.getItem().getID(), missing);
                }
                else if ("host_machine_resource".equals(event.getItem().getType())) {
                    return X_updateHost(event.getItem().getID(), missing);
                }
                else {
                    return X_updatePhysicalResource(event.getItem().getID(), missing);
                }
            }
        };
    }

    /**
     * The cast relies on the id coming from m_subnets, whose items were cached as subnet
     * resources.
     */
    private String X_getCachedSerializedSubnetAddress(final String subnetID) {
        final SubNetEditableResource subNetEditableResource = (SubNetEditableResource)m_localEditableResourceCache.get(subnetID);
        return subNetEditableResource.getSubnet();
    }
    
    /**
     * The cast relies on the id belonging to a host, as all callers pass ids from m_hosts or host
     * events.
     */
    private String X_getCacheSerializedHostAddress(final String hostID) {
        final HostMachineEditableResource hostMachine = (HostMachineEditableResource)m_localEditableResourceCache.get(hostID);
        return hostMachine.getIPAddress();
    }
    
    private String X_getCacheSerializedHostname(final String hostID) {
        final HostMachineEditableResource hostMachine = (HostMachineEditableResource)m_localEditableResourceCache.get(hostID);
        return hostMachine.getName();
    }

	/**
	 * Null when there is no cached resource or no translator registered for its type.
	 */
	private String X_getReportedHost(final String physicalItemID) {
		final EditableResource physicalResource = m_localEditableResourceCache.get(physicalItemID);
		return NetworkModelPluginManager.getInstance().getPhysicalHostForEditableResource(physicalResource);
	}

    /**
     * The host's IP and name are reduced to one address by seekAddressForHost, and the subnet
     * address is derived from that.
     */
    private String X_getSubnetAddress(final String hostID) {
		final String ipAddress = X_getCacheSerializedHostAddress(hostID);
		final String hostname = X_getCacheSerializedHostname(hostID);
		final String hostAddress = NetworkModelUtils.seekAddressForHost(ipAddress, hostname);
		return NetworkModelUtils.getSubnetAddressFromHostAddress(hostAddress);
	}

	/**
     * Returns whether this hostAddress is not known to the framework.
     * 
     * @param hostAddress the host address to query
     * @return true if the host is <b>not</b> known
     */
    protected boolean X_hostStillMissing(final InetAddress hostAddress) {
        // Matches by IP text only, not by name as X_findHostId does when resolution fails.
        if (X_findHostIdBySerializedHostAddress(hostAddress.getHostAddress()) == null) {
            return true;
        }
        return false;
    }

    /**
     * Holds the lock throughout, so listener events wait until the tree is built. Subnets, then
     * hosts, then other resources are loaded so each level's parents exist before children are
     * placed. A shutdown check that returns early leaves m_initialised false and the missing items
     * unrequested; the finally still unlocks.
     */
    private void X_initialise() {
    	lock();
    	try {
    		final MissingResources missing = new MissingResources();
    		final Collection<IApplicationItem> subnets = m_appModel.getItemsOfType("sub_net_resource");
        	for (final IApplicationItem subnetItem : subnets) {
        		if (shuttingDown) {
        			return;
        		}
        		X_updateCache(subnetItem.getID());
        		m_subnets.addSubnetId(subnetItem.getID());
        	}
        	
        	if (shuttingDown) {
    			return;
    		}
        	X_repairUnconfiguredHosts(missing);
        	
        	final Collection<IApplicationItem> hosts = m_appModel.getItemsOfType("host_machine_resource");
        	for (final IApplicationItem hostItem : hosts) {
        		if (shuttingDown) {
        			return;
        		}
        		X_updateCache(hostItem.getID());
        		m_hosts.addHostId(hostItem.getID());
        		X_addSubnetChild(hostItem.getID(), missing);
        	}
        	
        	if (shuttingDown) {
    			return;
    		}
        	X_repairUnconfiguredPhysicalResources(missing);

            // Copied into a new set so three types can be removed; probe resources are not placed
            // in the tree here.
            final Set<String> physicalTypes = new HashSet<String>(DomainModelManager.getInstance().getPhysicalTypes());
            physicalTypes.remove("sub_net_resource");
            physicalTypes.remove("host_machine_resource");
            physicalTypes.remove("probe_resource");
            
    		for (final IApplicationItem item: m_appModel.getItemsOfType(physicalTypes)) {
	    		if (shuttingDown) {
	    			return;
	    		}
	        	
	    		X_updateCache(item.getID());
	    		X_addHostChild(item.getID(), missing);
    		}

        	if (shuttingDown) {
    			return;
    		}
    		// Missing parents are requested once for the whole load, before listeners are told.
    		X_createMissingResources(missing);
        	
        	// Must be set before firing, as X_fireItemEvent returns early while this is false.
        	m_initialised = true;
    		X_fireItemEvent();
    	}
    	finally {
    		unlock();
    	}		
	}

	/**
     * Removes the host from its subnet and re-assigns the physical resources
     * that belonged to it.
     * 
     * @param hostID
     * @param missing
     * @return true if the model changed
     */
    private boolean X_removeHost(final String hostID, final MissingResources missing) {
    	// Both sides always run. The removed host's resources come back from removeHostId, are
    	// marked unconfigured and placed again. With no host found, they stay unconfigured.
    	final Collection<String> resources = m_hosts.removeHostId(hostID);
    	m_itemsWithMissingParent.addAll(resources);
    	return
	    	X_removeHostFromSubnet(hostID) |
	    	!resources.isEmpty() |
	    	X_updateHostChildren(resources, missing);
    }

    /**
     * A waiting host is only in the waiting set, so it is removed there; otherwise it is removed
     * from its subnet.
     */
    private boolean X_removeHostFromSubnet(final String hostID) {
    	if (m_itemsWithMissingParent.contains(hostID)) {
    		return m_itemsWithMissingParent.remove(hostID);
    	}
    	else {
    		return m_subnets.removeHostId(hostID);
    	}
	}

	/**
     * Remove a physical resource from the model.
     * 
     * @param physicalResourceID the id to remove
     * @return true if the model has been changed
     */
    private boolean X_removePhysicalResource(final String physicalResourceID) {
    	// Same choice as X_removeHostFromSubnet, for a physical resource and its host.
    	if (m_itemsWithMissingParent.contains(physicalResourceID)) {
    		return m_itemsWithMissingParent.remove(physicalResourceID);
    	}
    	else {
    		return m_hosts.removePhysicalResourceId(physicalResourceID);
    	}
	}

	/**
     * remove the subnet with the given ID.
     * 
     * @param subnetId the subnet to remove
     * @param missing the current model of missing required resources
     * @return true iff the network model has been changed.
     */    
    private boolean X_removeSubnet(final String subnetId, final MissingResources missing) {
    	final Set<String> hosts = m_subnets.removeSubnetId(subnetId);
        // The subnet has left the tree, so the result is true. Its former hosts are marked
        // unconfigured and placed again, which usually leaves them unconfigured.
        if (!hosts.isEmpty()) {
        	m_itemsWithMissingParent.addAll(hosts);
        	X_updateSubnetChildren(hosts, missing);
        }
        return true;
    }

	/**
     * Calls {@link #X_updateHost(String, MissingResources)} for each unconfigured host in the model.
     * 
     * @param missing
     * 
     * @return true iff the network model has been changed.
     */
    private boolean X_repairUnconfiguredHosts(final MissingResources missing) {
    	// Iterates a copy because X_updateHost removes and may re-add ids in the waiting set; ids
    	// without a cached resource are skipped.
    	boolean change = false;
    	for (final String unconfiguredItem : new HashSet<String>(m_itemsWithMissingParent)) {
    		final EditableResource resource = m_localEditableResourceCache.get(unconfiguredItem);
    		if (resource != null && "host_machine_resource".equals(resource.getType())) {
    			if (X_updateHost(unconfiguredItem, missing)) {
    				change = true;
    			}
    		}
    	}
    	return change;
    }

    /**
     * 
     * Calls {@link #X_updatePhysicalResource(String, MissingResources)} for each unconfigured physical resource in the model.
     * 
     * @param missing
     * 
     * @return true iff the network model has been changed.
     */
    private boolean X_repairUnconfiguredPhysicalResources(final MissingResources missing) {
    	// Same copy and skipping as X_repairUnconfiguredHosts, for every cached type except hosts
    	// and subnets.
    	boolean change = false;
    	for (final String unconfiguredItem : new HashSet<String>(m_itemsWithMissingParent)) {
			final EditableResource resource = m_localEditableResourceCache.get(unconfiguredItem);
    		if (resource != null &&
    				!"host_machine_resource".equals(resource.getType()) && 
    				!"sub_net_resource".equals(resource.getType())) {
    			if (X_updatePhysicalResource(unconfiguredItem, missing)) {
    				change = true;
    			}
    		}
    	}
    	return change;
    }

    /**
     * Returns whether this subnetAddress is not known to the framework.
     * 
     * @param subnetAddress the subnet address to query
     * @return true if the subnet is <b>not</b> known
     */
    protected boolean X_subnetStillMissing(final String subnetAddress) {
        if (X_findSubnetId(subnetAddress) == null) {
            return true;
        }
        return false;
    }
    
    /**
     * Deserialises with the default context; a null resource leaves any earlier cache entry in
     * place.
     */
    private void X_updateCache(final ApplicationModelEvent event) {
        // update cache
    	final EditableResource editableResource = event.getEditableResource(ResourceDeserialisationContext.createDefaultContext());
        if (editableResource != null) {
            m_localEditableResourceCache.put(event.getItem().getID(), editableResource);
        }
    }

    /**
     * Used by X_initialise, which has item ids rather than events.
     */
    private void X_updateCache(final String applicationItemID) {
        // update cache
    	final EditableResource editableResource = m_appModel.getEditableResource(applicationItemID);
        if (editableResource != null) {
            m_localEditableResourceCache.put(applicationItemID, editableResource);
        }
    }

	/**
     * If the given host has a different parent then it is removed from it's current
     * parent and re-added to get the correct parent.
     * All children of the hostID are updated and recorded as items with a missing
     * parent if they cannot be re-added.
     * 
     * @param hostID
     * @param missing
     * @return true iff the model has been changed.
     */
    private boolean X_updateHost(final String hostID, final MissingResources missing) {
    	// The parent is checked before the children; | makes both always run.
    	return
    		X_updateHostParent(hostID, missing) |
    		X_updateHostChildren(m_hosts.getPhysicalResourceIds(hostID), missing);
    }

	/**
	 * True if any resource moved or left the waiting set.
	 */
	private boolean X_updateHostChildren(final Collection<String> resources, final MissingResources missing) {
		boolean change = false;
    	for (final String resource : new ArrayList<String>(resources)) { // Copy, as the collection changes while updating
            if (X_updatePhysicalResource(resource, missing)) {
                change = true;
            }
        }
    	return change;
	}

    /**
	 * Re-assigns the host to its subnet if that has changed.
	 * 
	 * @param hostID
	 * @param missing
	 * @return true if the model has been changed
	 */
	private boolean X_updateHostParent(final String hostID, final MissingResources missing) {
		// A waiting host is retried; the result is true only if it now has a subnet, because
		// X_addSubnetChild puts it back when no subnet matches.
		if (m_itemsWithMissingParent.contains(hostID)) {
    		m_itemsWithMissingParent.remove(hostID);    		
    		X_addSubnetChild(hostID, missing);
    		return !m_itemsWithMissingParent.contains(hostID);
    	}
		else {
    	    // A placed host moves when its current subnet differs from the one its address now
    	    // matches; if the new lookup gives null, the host ends up waiting and true is still
    	    // returned.
    	    final String before = m_subnets.getSubnetId(hostID);
    	    final String now = X_findSubnetId(X_getSubnetAddress(hostID));
    	    if (!ObjectUtils.equals(before, now)) {
    	    	m_subnets.removeHostId(hostID);
        		X_addSubnetChild(hostID, missing);
        		return true;
    	    }
    	    return false;
		}
	}

	/**
     * Update the parent of a physical resource if it has changed.
     * 
     * @param physicalResourceID the resource whose parent changed
     * @param missing
     * @return true if the model has been changed
     */
    private boolean X_updatePhysicalResource(final String physicalResourceID, final MissingResources missing) {
    	// Same two cases as X_updateHostParent, for a resource and its host.
    	if (m_itemsWithMissingParent.contains(physicalResourceID)) {
    		m_itemsWithMissingParent.remove(physicalResourceID);    		
    		X_addHostChild(physicalResourceID, missing);
    		return !m_itemsWithMissingParent.contains(physicalResourceID);
    	}
    	else {
    		// getHostForPhysicalResource takes m_lock again, which the reentrant lock allows.
    		final String before = getHostForPhysicalResource(physicalResourceID);
    		final String reportedHost = X_getReportedHost(physicalResourceID);
    		final String now = X_findHostId(NetworkModelUtils.getAddressByName(reportedHost), reportedHost);
            if (!ObjectUtils.equals(before, now)) {
        		m_hosts.removePhysicalResourceId(physicalResourceID);
        		X_addHostChild(physicalResourceID, missing);
        		return true;
            }
            return false;
    	}
	}

	/**
	 * The subnet's own hosts are rechecked in case they no longer match it, and waiting hosts in
	 * case they now do.
	 */
	private boolean X_updateSubnet(final String subnetId, final MissingResources missing) {
		return
			X_updateSubnetChildren(m_subnets.getHostIds(subnetId), missing) |
			X_repairUnconfiguredHosts(missing);
	}

	/**
	 * Iterates a copy because X_updateHost can move hosts out of the subnet's set.
	 */
	private boolean X_updateSubnetChildren(final Collection<String> hosts, final MissingResources missing) {
		boolean change = false;
    	for (final String host : new ArrayList<String>(hosts)) {
    		if (X_updateHost(host, missing)) {
    			change = true;
    		}
    	}
    	return change;
	}

}
