package com.talnoro.ghTester.run.ui.dependencies;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.run.dependencies.DependencyMapping;
import com.talnoro.ghTester.run.dependencies.DependencyModel;
import com.talnoro.ghTester.run.dependencies.DependencyResolution;
import com.talnoro.ghTester.run.dependencies.MultiOperationReferenceContributor;
import com.talnoro.ghTester.run.dependencies.StubErrorCalculator;
import com.talnoro.ghTester.run.ui.dependencies.DependencyResolutionListModel.DependencyResolutionListModelItem;
import com.talnoro.utils.StringUtils;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Swing model over a DependencyModel. Rows below getMappingsCount() are the model's own mappings.
 * After them come extra rows for operations of multi-operation stubs that have no mapping of their
 * own. With 5 mappings and 2 extra operations, row 6 is additionalMappings index 1.
 */
public class DependencyTableModel extends AbstractTableModel implements PropertyChangeListener {
	
	/**
	 * Asked before a stub change that also alters other mappings. Returning true cancels the whole
	 * edit, including the edited row.
	 */
	public static interface StubChangeVetoer {
		boolean vetoChanges(DependencyResolution newResolution, Collection<DependencyMapping> fromLive, Collection<DependencyMapping> toLive, Collection<DependencyMapping> toNewStub);
	}
	
	private static final long serialVersionUID = 1L;
	public static final int CONFIG_COLUMN_INDEX = 3;
	public static final int LOCATION_COLUMN_INDEX = 2;
	public static final int SATISFIED_BY_COLUMN_INDEX = 1;
	public static final int REFERENCE_COLUMN_INDEX = 0;
	public static final String RTCP_ERROR_PROPERTY_NAME = "rtcpError";
	
	private final DependencyModel dataModel;
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	private final List<DependencyMapping> additionalMappings = new ArrayList<DependencyMapping>(); // These are ops that appear as a result of multi-op stubs
	/**
	 * Keyed by row. The same map instance is handed to StubErrorCalculator, which fills it.
	 * Version errors are kept separately and maintained only by this class.
	 */
	private final Map<Integer, List<StubErrorCalculator.Error>> errors = new HashMap<Integer, List<StubErrorCalculator.Error>>();
	private final Multimap<Integer, StubErrorCalculator.Error> stubVersionErrors = HashMultimap.create();
	private final Map<String, List<String>> locations = new HashMap<String, List<String>>(); // stubID -> list of locations
	private final MultiOperationReferenceContributor multiOpReferences;
	private final IApplicationModel applicationModel;
	private final StubChangeVetoer stubChangeVetoer;
	private Throwable rtcpException;
	private final StubErrorCalculator errorCalculator;
	
	/**
	 * Order: listeners first, then the extra rows, then a first error pass. This lets getErrors
	 * return data from construction onwards.
	 */
	public DependencyTableModel(DependencyModel dataModel, IApplicationModel applicationModel, StubChangeVetoer stubChangeVetoer) {
		this.dataModel = dataModel;
		this.applicationModel = applicationModel;
		this.stubChangeVetoer = stubChangeVetoer;
		this.multiOpReferences = dataModel.getMultiOperationReferenceContributor();

		dataModel.addPropertyChangeListener("mappings", this);
		dataModel.addPropertyChangeListener("dependencyResolution", this);
		
		refreshAdditionalMappings(); // Populate 'additionalMappings'
		
		this.errorCalculator = new StubErrorCalculator(dataModel, errors, applicationModel);
		this.errorCalculator.computeStubErrors();
	}
	
    @Override
    public Class<?> getColumnClass(int columnIndex) {
    	switch (columnIndex) {
    	case REFERENCE_COLUMN_INDEX: return String.class;
    	case SATISFIED_BY_COLUMN_INDEX: return DependencyResolutionListModelItem.class;
    	case LOCATION_COLUMN_INDEX:
    	case CONFIG_COLUMN_INDEX: return DependencyResolution.class;
    	}
    	
    	// An unknown column index yields null.
    	return null;
    }

	@Override
    public String getColumnName(int column) {
		switch (column) {
		case REFERENCE_COLUMN_INDEX: return GHMessages.DependencyTableModel_reference;
		case SATISFIED_BY_COLUMN_INDEX: return GHMessages.DependencyTableModel_satisfiedBy;
		case LOCATION_COLUMN_INDEX: return GHMessages.DependencyTableModel_locationAndVersion;
		case CONFIG_COLUMN_INDEX: return GHMessages.DependencyTableModel_config;
		}
	    return null;
    }

	@Override
	public int getColumnCount() {
		return 4;  // Op name | virtual stub/stub id | location (hierarchical) | config
	}

	@Override
	public int getRowCount() {
		// Includes the extra rows, so the count changes whenever refreshAdditionalMappings
		// rebuilds them.
		return dataModel.getMappingsCount() + additionalMappings.size();
	}

    @Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
    	// The value must be a DependencyResolutionListModelItem, or the cast throws
    	// ClassCastException.
    	if(columnIndex == SATISFIED_BY_COLUMN_INDEX) {
    		// Update call returns 'true' if the model was updated.
    		DependencyResolutionListModel.DependencyResolutionListModelItem stub = (DependencyResolutionListModel.DependencyResolutionListModelItem) value;
    		boolean dependencyModelUpdated = updateDependencyModel(rowIndex, stub);
    		if(dependencyModelUpdated) {
    			fireTableDataChanged(); // All rows can change because the logical graph will have changed.
    			// Extra rows are rebuilt from the new resolutions before the errors are
    			// recomputed.
    			refreshAdditionalMappings();
    			errorCalculator.computeStubErrors();
    			computeStubVersionErrors(rowIndex);
    		}
    	} else if(columnIndex == CONFIG_COLUMN_INDEX || columnIndex == LOCATION_COLUMN_INDEX) {
    		// Location and config share one DependencyResolution value. Version errors are
    		// recomputed only when the location was edited.
    		dataModel.setDependencyResolution(rowIndex, (DependencyResolution) value);
			refreshAdditionalMappings();
			if(columnIndex == LOCATION_COLUMN_INDEX) {
				computeStubVersionErrors(rowIndex);
			}
			
			fireTableRowsUpdated(rowIndex, rowIndex);
    	}
    }

	/**
	 * Attempts to redirect {@link #dataModel} to a new stub. The operation will fail if
	 * a) The new stub id is the same as the current one
	 * b) The {@link StubChangeVetoer} prevents the model changing.
	 * 
	 * Before performing the change, all related mappings which must also be updated will be determined.
	 * Note that different rules exist depending on whether the stub is 'live' or not. 
	 * 
	 * @param rowIndex	Edited row
	 * @param newStub	New value
	 * @return			true if the operation is successful else false
	 */
	private boolean updateDependencyModel(int rowIndex, DependencyResolutionListModelItem newStub) {
		// rowIndex indexes the model's own mappings, so it must be below getMappingsCount().
		DependencyMapping mapping = dataModel.getMappings().get(rowIndex);
		String oldStubId = mapping.getResolution().getStubID();
	    String newStubId = newStub.id;
	    // Picking the current stub again reports no update. A null old id always proceeds.
	    if(oldStubId != null && oldStubId.equals(newStubId)) {
	    	return false;
	    }
	    
	    // Only the id and name are set. The other two constructor arguments are null.
	    DependencyResolution newResolution = new DependencyResolution(newStubId, newStub.name, null, null);
	    
	    boolean updateAll = true;
	    // Moving to live (a null id or the "LIVE_SYSTEM" literal) changes only this row when the
	    // old stub does not list this operation. Every other move also updates related mappings.
	    if((newStubId == null || newStubId == "LIVE_SYSTEM") && 
	    !multiOpReferences.getOperationsForStub(oldStubId).contains(mapping.getOperationID()))
	    {
	    	updateAll = false;
	    }

	    if(updateAll) {
		    List<PendingResolutionChange> pendingChanges = getAdditonalChanges(mapping, oldStubId, newStub);
		    // A veto leaves every mapping untouched, because nothing has been applied before this
		    // point.
		    if(vetoChanges(newResolution, stubChangeVetoer, pendingChanges)) {
		    	return false;
		    }
		    
		    // Related mappings are changed before the edited one.
		    PendingResolutionChange.applyChanges(pendingChanges);
	    }
	    
	    mapping.setResolution(newResolution);
	    return true;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
    	switch (columnIndex) {
    	case REFERENCE_COLUMN_INDEX: return getOperationId(rowIndex);
    	case SATISFIED_BY_COLUMN_INDEX: return getDependencyResolutionListModelItem(rowIndex);
    	case LOCATION_COLUMN_INDEX:
    	case CONFIG_COLUMN_INDEX: return getDependencyResolution(rowIndex);
    	}
    	
	    return null;
    }
    
    /**
	 * Stores the sorted remote versions available for a stub and recomputes the stub version errors.
	 */
	public void setRemoteVersions(String stubId, HashSet<String> versions){
		// The set is copied into a new list and sorted with VersionStringComparator.
		LinkedList<String> stubLocations = new LinkedList<String>(versions);
		Collections.sort(stubLocations, new StringUtils.VersionStringComparator());
		locations.put(stubId, stubLocations);
		
		computeAllStubVersionErrors();	// These errors depend on locations hash map that just got published/changed.
	}
	
	
	/**
	 * Returns the list of resolutions that the user can select for the specified row.
	 */
	public List<DependencyResolution> getLocationOptions(int row, boolean hasLocalCopy){
		Object value = getValueAt(row, LOCATION_COLUMN_INDEX);
		if(!(value instanceof DependencyResolution)){
			return Collections.emptyList();
		}
		
		DependencyResolution currentResolution = (DependencyResolution) value;
		String stubID = currentResolution.getStubID();
		if(stubID == null){
			return Collections.emptyList();
		}
		
		List<String> stubLocations = locations.get(stubID);
		ArrayList<DependencyResolution> options;
		// When versions are known, the options are an optional local copy followed by one remote
		// option per non-null version. The current resolution itself is not added. Capacity is the
		// version count plus one for the local entry.
		if(stubLocations != null){
			 options = new ArrayList<DependencyResolution>(stubLocations.size() + 1);
			if(hasLocalCopy){
				options.add(currentResolution.toLocal());
			}
			
			for (String remoteVersion : stubLocations) {
				if(remoteVersion != null){
					options.add(currentResolution.toRemote(remoteVersion));
				}
			}
		}
		else{
			// When no versions are known, the current resolution is always offered. It is preceded
			// by a local copy when one exists and the current one is not already local. For
			// example, a remote current resolution with a local copy gives [local, current].
			options = new ArrayList<DependencyResolution>(2);
			if(hasLocalCopy && !currentResolution.isLocal()){
				options.add(currentResolution.toLocal());
			}
			options.add(currentResolution);
		}
		return options;
	}
	
	/**
	 * If an exception occurs retrieving the versions for a remote stub, it should be published here.
	 * @param rtcpError
	 */
	public void setRtcpException(Throwable rtcpError) {
		Throwable oldValue = this.rtcpException;
		this.rtcpException = rtcpError;
		// Fires to listeners registered for "rtcpError". PropertyChangeSupport fires nothing when
		// the old and new values are equal and non-null.
		this.propertyChangeSupport.firePropertyChange(RTCP_ERROR_PROPERTY_NAME, oldValue, rtcpError);
	}

	public Throwable getRtcpException() {
		return rtcpException;
	}
	
	/**
	 * Rows past the model's mappings map to additionalMappings. Rows beyond both return null.
	 */
	private String getOperationId(int rowIndex) {
		int standardMappingsCount = dataModel.getMappingsCount();
		if(rowIndex < standardMappingsCount) {
			return dataModel.getOperationID(rowIndex);
		}

		int additionalMappingIndex = rowIndex - standardMappingsCount;
		if ( additionalMappingIndex < additionalMappings.size()) {
			return additionalMappings.get(additionalMappingIndex).getOperationID();
		}

		return null;
	}
	
	private DependencyResolution getDependencyResolution( int rowIndex ) {
		int standardMappingsCount = dataModel.getMappingsCount();
		if ( rowIndex < standardMappingsCount ) {
			return dataModel.getDependencyResolution(rowIndex);
		}

		int additionalMappingIndex = rowIndex - standardMappingsCount;
		if ( additionalMappingIndex < additionalMappings.size()) {
			return additionalMappings.get(additionalMappingIndex).getResolution();
		}

		return null;
	}
	
	private DependencyResolutionListModelItem getDependencyResolutionListModelItem(int rowIndex) {
		DependencyResolution dependencyResolution = getDependencyResolution(rowIndex);
		if ( dependencyResolution == null ) {
			return null;
		}
		// A new list item is created from the resolution on every call.
		return DependencyResolutionListModel.createStub( applicationModel, dependencyResolution );
	}
	
	/**
	 * Works out which references must also be updated as a result, and what to change them to.
	 * @param mapping
	 * @param oldStubId
	 * @param newStub
	 * @return
	 */
	private List<PendingResolutionChange> getAdditonalChanges(DependencyMapping mapping, String oldStubId, DependencyResolutionListModelItem newStub) {
		// Other mappings whose operation the new stub also covers are moved to it. Mappings of any
		// stub left redundant go back to live. Example: new stub S covers ops A and B, B was on
		// stub T, and C is also on T. Then B moves to S and C moves to live.
		String newStubId = newStub.id;
		Multimap<String, DependencyMapping> stubIdToMappingsMap = HashMultimap.create();
		Set<String> stubsToClear = new HashSet<String>(); // This keeps track of stubs that need to be checked
		stubsToClear.add(oldStubId);	// Always check the old stub
		
		List<PendingResolutionChange> pendingChanges = new ArrayList<PendingResolutionChange>();

		Set<String> newOps = multiOpReferences.getOperationsForStub(newStubId);
		
		for (DependencyMapping m : getAllMappings()) {
			DependencyResolution existingResolution = m.getResolution();
			// commons-lang equals treats two nulls as equal. So when moving to a null id, mappings
			// that already have no stub id are skipped.
			if(m == mapping || org.apache.commons.lang.StringUtils.equals(newStubId, existingResolution.getStubID())) {
				// Skip the edited mapping and mappings that already use the new stub.
				continue;
			}

			if(newOps.contains(m.getOperationID())) {
				// The operation is also covered by the new stub
				pendingChanges.add(PendingResolutionChange.toStub(m, newStub));
				// Handles cases where operations in different stubs merge into one

				if(!existingResolution.isLiveSystem() && !existingResolution.isAsIs()) {	// An old stub may be redundant.
					// A stub that loses an operation to the new stub is checked for clearing. Live
					// and as-is resolutions are never cleared.
					stubsToClear.add(existingResolution.getStubID());
				}
			}
			else {
				if(!existingResolution.isLiveSystem() && !existingResolution.isAsIs()) {
					// Remembered so that mappings of a cleared stub can be set back to live
					stubIdToMappingsMap.put(existingResolution.getStubID(), m);
				}
			}
		}

		// Holds only mappings the new stub does not cover, since only those were put in
		// stubIdToMappingsMap.
		Set<DependencyMapping> oldMappings = new HashSet<DependencyMapping>();
		for (String clearStubId : stubsToClear) {
			Collection<DependencyMapping> mappingsForStubToClear = stubIdToMappingsMap.get(clearStubId);
			oldMappings.addAll(mappingsForStubToClear);
		}
		
		for (DependencyMapping dependencyMapping : oldMappings) {
			// All move-to-stub changes come first in the list, then the move-to-live changes.
			pendingChanges.add(PendingResolutionChange.toLive(dependencyMapping));	// The old resolutions need to become live again
		}

		return pendingChanges;
	}

	/**
	 * @return All mappings in the main {@link #dataModel} plus all additional mappings managed by this object.
	 */
	private List<DependencyMapping> getAllMappings() {
		List<DependencyMapping> allMappings = new ArrayList<DependencyMapping>(dataModel.getMappingsCount() + additionalMappings.size());
		allMappings.addAll(dataModel.getMappings());
		allMappings.addAll(additionalMappings);
		return allMappings;
	}
	
	/**
	 * One deferred resolution change. The changes are built as a list first so the vetoer sees all
	 * of them before any is applied.
	 */
	private static class PendingResolutionChange {
		private final DependencyMapping m_mapping;
		private final String m_stubId;
		private final String m_stubName;

		private PendingResolutionChange(DependencyMapping mapping, String stubId, String stubName) {
			this.m_mapping = mapping;
			this.m_stubId = stubId;
			this.m_stubName = stubName;
		}
		
		public static PendingResolutionChange toLive(DependencyMapping mapping) {
			return new PendingResolutionChange(mapping, "LIVE_SYSTEM", GHMessages.DependencyTableModel_liveSystem);
		}
		
		public static PendingResolutionChange toStub(DependencyMapping mapping, DependencyResolutionListModelItem stub) {
			return new PendingResolutionChange(mapping, stub.id, stub.name);
		}

		public void applyChange() {
			// The replacement resolution keeps only the stub id and name.
			m_mapping.setResolution(new DependencyResolution(m_stubId, m_stubName, null, null));
		}

		/**
		 * Splits the changes into the groups passed to the {@link StubChangeVetoer}.
		 * 
		 * @param changes The changes to split.
		 * @param fromLive Mappings currently resolved to live
		 * @param toLive Mappings that will be resolved to live
		 * @param toNewStub Mappings that will be resolved to another stub
		 */
		public static void processPendingChanges(Collection<PendingResolutionChange> changes, Collection<DependencyMapping> fromLive, Collection<DependencyMapping> toLive, Collection<DependencyMapping> toNewStub) {
			for (PendingResolutionChange change : changes) {
				// Classified by the mapping's current resolution first. A mapping that is live now
				// counts as fromLive, whatever its target.
				if(change.m_mapping.getResolution().isLiveSystem()) {
					fromLive.add(change.m_mapping);
				} else if(change.m_stubId == null || change.m_stubId == "LIVE_SYSTEM") {
					toLive.add(change.m_mapping);
				} else {
					toNewStub.add(change.m_mapping);
				}
			}
		}

		public static void applyChanges(Collection<PendingResolutionChange> changes) {
			for (PendingResolutionChange change : changes) {
				change.applyChange();
			}
		}
	}
	
	/**
	 * Rebuilds the 'additional mappings' so that they are consistent with the underlying model.
	 * Additional mappings are the operations of multi-operation stubs that have no mapping of their own.
	 */
	private void refreshAdditionalMappings() {
		// Each stub's operations take that mapping's resolution. If several stubs list one
		// operation, the last mapping in model order wins.
		Set<String> allOperationIds = new HashSet<String>();
		Map<String, DependencyResolution> operationIdToResolution = new HashMap<String, DependencyResolution>();
		
		for (DependencyMapping mapping : dataModel.getMappings()) {
			DependencyResolution resolution = mapping.getResolution();
			
			String stubId = resolution.getStubID();
			if(stubId != null) {
				Set<String> ops = multiOpReferences.getOperationsForStub(stubId);
				for (String opId : ops) {
					operationIdToResolution.put(opId, resolution);
				}
			}
			allOperationIds.add(mapping.getOperationID());
		}
		
		// Operations that already have their own mapping are removed, leaving only those that need
		// extra rows.
		operationIdToResolution.keySet().removeAll(allOperationIds);
		
		int additionalRowCount = additionalMappings.size();
		additionalMappings.clear();
		// An event is fired after clearing and after refilling, each only when that list is
		// non-empty.
		if(additionalRowCount > 0) {
			fireTableDataChanged();
		}
		
		// Only the entries in operationIdToResolution.keySet() remain, so create resolutions based upon them...
		for (String opId : operationIdToResolution.keySet()) {
			DependencyMapping mapping = DependencyMapping.create(opId);
			DependencyResolution resolution = operationIdToResolution.get(opId);
			mapping.setResolution(resolution);
			additionalMappings.add(mapping);
		}
		
		if(additionalMappings.size() > 0) {
			fireTableDataChanged();
		}
	}
	
	/**
	 * All version errors are cleared first so rows whose problem has gone lose it. Only the
	 * model's own mapping rows are checked.
	 */
	private void computeAllStubVersionErrors() {
		List<DependencyMapping> mappings = dataModel.getMappings();
		stubVersionErrors.clear();
		for (int i = 0; i < mappings.size(); i++) {
			computeStubVersionErrors(i);
		}
		fireTableDataChanged();
	}

	private void computeStubVersionErrors(Integer row) {
		List<DependencyMapping> mappings = dataModel.getMappings();

		stubVersionErrors.removeAll(row);
		DependencyMapping mapping = mappings.get(row);
		DependencyResolution resolution = mapping.getResolution();
		if(resolution == null ) {
			return;
		}
		String stubID = resolution.getStubID();
		if(stubID == null) {
			return;
		}

		String remoteVersionSelected = resolution.getRemoteVersion();
		List<String> remoteVersionsAvailable = locations.get(stubID);
		// An error is recorded only when a remote version is selected, the stub's versions are
		// known, and the selection is not among them. Unknown versions are not an error.
		if(remoteVersionSelected == null || remoteVersionsAvailable == null || remoteVersionsAvailable.contains(remoteVersionSelected))
			return;
		else {
			stubVersionErrors.put(row, new StubErrorCalculator.Error(StubErrorCalculator.Error.Type.REMOTE_STUB_VERSION_INVALID, stubID));
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only repaints. Extra rows and errors are not rebuilt on these events.
		if("mappings".equals(event.getPropertyName()) || 
				"dependencyResolution".equals(event.getPropertyName())) {
			fireTableDataChanged();
		}
	}
	
	public List<StubErrorCalculator.Error> getErrors(int row) {
		// Returns null for rows with no entry.
		return this.errors.get(row);
	}
	
	public Collection<StubErrorCalculator.Error> getStubVersionErrors(int row) {
		// Guava's Multimap.get returns an empty collection, never null, for rows without errors.
		return this.stubVersionErrors.get(row);
	}
	
	/*
	 * Customise the property changing methods to notify our ChangeListeners
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		this.propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removeProperyChangeListener(String propertyName, PropertyChangeListener listener) {
		this.propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}
	
	/**
	 * Gives the {@link StubChangeVetoer} an opportunity to prevent the references from changing.
	 * @param newResolution	The new resolution
	 * @param vetoer		The vetoer to ask, may be null
	 * @param pendingChanges	The changes that would be applied to other mappings
	 * @return				true if the changes are vetoed
	 */
	private boolean vetoChanges(DependencyResolution newResolution, StubChangeVetoer vetoer, List<PendingResolutionChange> pendingChanges) {
		// A null vetoer, or no related changes, lets the edit through without asking.
		if(vetoer == null) {
			return false;
		}
		

		List<DependencyMapping> fromLive = new ArrayList<DependencyMapping>();
		List<DependencyMapping> toLive = new ArrayList<DependencyMapping>();
		List<DependencyMapping> toNewStub = new ArrayList<DependencyMapping>();

		PendingResolutionChange.processPendingChanges(pendingChanges, fromLive, toLive, toNewStub);

		if(fromLive.size() + toLive.size() + toNewStub.size() == 0) {
			return false;
		}

		return vetoer.vetoChanges(newResolution, fromLive, toLive, toNewStub);
	}
}
