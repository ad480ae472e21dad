package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.gui.AdvancedTableFormat;

import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.model.DefaultEventField;
import com.talnoro.ghTester.recordingstudio.model.EventField;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.MonitorStateModelIdProperties;
import com.talnoro.lang.Visitor;
import com.talnoro.lang.Visitors;
import com.talnoro.utils.Iterables;
import com.talnoro.utils.concurrent.ForkJoinPools;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;

import org.apache.commons.lang.StringUtils;

/**
 * Table format with five fixed columns followed by promoted field columns. A promoted column's
 * index in m_additionalColumns is its table index minus five, e.g. table column 7 maps to promoted
 * entry 2.
 */
class PromotableFieldTableFormat<T extends RecordingStudioEvent> implements AdvancedTableFormat<T> {
	
	/**
	 * Constant order matches table indexes 0 to 4 in getColumnName and getColumnValue. Adding or
	 * reordering constants shifts every promoted column index.
	 */
	enum FixedColumnNames {
		SEQUENCE_ID {
			@Override
			public String toString() {
				return "#"; //$NON-NLS-1$
			}
		}, 
		TYPE {
			@Override
			public String toString() {
				return GHMessages.PromotableFieldTableFormat_type;
			}
		}, 
		TIME_STAMP {
			@Override
			public String toString() {
				return GHMessages.PromotableFieldTableFormat_timeStamp;
			}
		}, 
		SOURCE {
			@Override
			public String toString() {
				return GHMessages.PromotableFieldTableFormat_source;
			}
		}, 
		DESCRIPTION {
			@Override
			public String toString() {
				return GHMessages.PromotableFieldTableFormat_description;
			}
		};	
	}
	
	public static interface PromotedFieldNameClashHandler<T extends RecordingStudioEvent> {
		/**
		 * The client of this method call shall  validate all user inputs for
		 * certain identifying characteristics.
		 * @param existingNames Set of names that the user-entered name cannot clash with
		 * @param name Suggested name - i.e. the node name from the path.
		 * @param fieldPathOptions All the paths that could be used (shall contain at least one element)
		 * @param model The model that has called this clash handler.
		 * @return the field to promote, or null if the promotion should not go ahead
		 */
		EventField nameClash(Set<String> existingNames, String name, List<List<IPathSegment>> fieldPathOptions, PromotableFieldTableFormat<T> model);
	}
	String getHeaderToolTipText(int column){
		if(isPromotedColumn(column)){
			return PathBuilder.asString(m_additionalColumns.get(column-FixedColumnNames.values().length).getFieldPath());
		}
		return null;
	}
	
	Object getHeaderName(int column, Object defaultHeader){
		if(isPromotedColumn(column)){
			// Counts the path segments that match NotUnique and adds one "*" per match to the
			// header, e.g. two such segments turn "Amount" into "Amount**".
			int repeating = Iterables.frequency(m_additionalColumns.get(column-FixedColumnNames.values().length).getFieldPath(), (Predicate) PathBuilder.Where.NotUnique);
			if(repeating > 0){
				return defaultHeader+StringUtils.repeat("*", repeating); //$NON-NLS-1$
			}
		}
		
		return defaultHeader;
	}

	boolean isPromotedColumn(int column) {
		if(column >= FixedColumnNames.values().length){
			return true;
		}
		return false;
	}
	
	private final MonitorStateModelIdProperties m_idProperties;
	private final List<EventField> m_additionalColumns = new ArrayList<>();
	
	private boolean useReceivedTimestamp;

	private final EventList<RecordingStudioEvent> m_allEvents;
	
	public void setUseReceivedTimestamp(boolean useReceived) {
		this.useReceivedTimestamp = useReceived;
	}
	
	public boolean getUseReceivedTimestamp() {
		return this.useReceivedTimestamp;
	}

	public PromotableFieldTableFormat(MonitorStateModelIdProperties idProperties, EventList<RecordingStudioEvent> allEvents){
		m_idProperties = idProperties;
		m_allEvents = allEvents;
	}

	public List<EventField> getPromotedFields(){
		return new ArrayList<>(m_additionalColumns);
	}
	
	@Override
	public int getColumnCount() {
		return FixedColumnNames.values().length + m_additionalColumns.size(); 
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		switch(columnIndex){
		case 0:
		case 1:
		case 2:
		case 3:
		// These cases must stay in step with the FixedColumnNames order and count.
		case 4: return FixedColumnNames.values()[columnIndex].toString();
		
		default: return m_additionalColumns.get(columnIndex - FixedColumnNames.values().length).getFieldName();
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return Object.class;
	}

	@Override
	public Comparator<?> getColumnComparator(int column) {
		// Every column, including sequence numbers and timestamps, is compared by its string form
		// through a locale-sensitive comparator.
		return LocaleSensitiveStringComparator.get(new ToStringComparator(GlazedLists.comparableComparator()));
	}

	@Override
	public Object getColumnValue(T rowData, int columnIndex) {
		switch(columnIndex){
		case 0: return rowData.getSequenceNumber();
		case 1: return rowData.getGHTesterActionType();
		// Only the value source changes with the flag; the header text stays the same.
		case 2: return this.useReceivedTimestamp ?  rowData.getReceivedTimestamp() :rowData.getTimestamp();
		case 3: return m_idProperties.getName(rowData.getMonitorId());
		case 4: return rowData.getDescription();
		default: 
			// Any exception while reading the field gives an empty cell, so events without the
			// field still render.
			try{
				return m_additionalColumns.get(columnIndex - FixedColumnNames.values().length).getFieldPathValue(rowData);
			} catch(Exception e){
				// this is an expected response if the field is not present in the current event
			}
			return "";  //$NON-NLS-1$
		}
	}
	
	/**
	 * Adds the field. If it is already present, then the call is a no-op. If the name clashes, then the
	 * clash handler is asked to resolve the issue. 
	 * @param field the field to add
	 * @param resolver the handler used to resolve a name clash
	 * @param permanent if this has been checked, then the static event columns will also have this column added.
	 * @param fnChooser a visitor that may add further path options for the field
	 * @return false if the field could not be promoted, true otherwise
	 */
	public boolean promoteField(RecordedEventField field, PromotedFieldNameClashHandler<T> resolver, boolean permanent, Visitor<? super Visitor<List<IPathSegment>>> fnChooser){
		List<IPathSegment> fieldPath = field.getPath();
		
		String nodeName = MessageProcessingUtils.getHierarchicalNodeName(field.getNode());
		// A missing path or node name rejects the promotion without consulting the clash handler.
		if (fieldPath == null || nodeName == null) {
			return false;
		}
		
		List<List<IPathSegment>> fieldPathOptions = new ArrayList<List<IPathSegment>>();
		fieldPathOptions.add(fieldPath);
		
		// The chooser may append further path options. Index 0 always stays the recorded path.
		fnChooser.visit(Visitors.of(fieldPathOptions));
		
		return X_promoteField(nodeName, resolver, permanent, fieldPathOptions);
	}

	private boolean X_promoteField(String nodeName, PromotedFieldNameClashHandler<T> resolver, boolean permanent, List<List<IPathSegment>> fieldPathOptions) {
		EventField newCol = new DefaultEventField(fieldPathOptions.get(0), nodeName);
		
		// If an equal column is already present, nothing changes and the call still returns true.
		if(!m_additionalColumns.contains(newCol)){
			Set<String> existingNames = X_getExistingColumnNames();
			// The handler is consulted on a name clash with fixed or promoted headers, and also
			// whenever more than one path option exists. Its result replaces newCol, so the final
			// name and path may differ from the suggestion.
			if(existingNames.contains(nodeName) || fieldPathOptions.size() > 1){
				newCol = resolver.nameClash(existingNames, nodeName, fieldPathOptions, this);
				if(newCol == null){
					return false;
				}
			}
			
			m_additionalColumns.add(newCol); 
			primeCache(newCol);
			
			if(permanent){
				EventColumnProvider.add(newCol.getFieldName(), newCol.getFieldPath());
			}	
		}
		return true;
	}

	private void primeCache(EventField newCol) {
		// Evaluates the new column for every event as background tasks on the common pool. The
		// tasks are not awaited. This is skipped when only one processor is available.
		if (Runtime.getRuntime().availableProcessors() > 1) {
			ForkJoinPool pool = ForkJoinPools.commonPool();
			
			for (final RecordingStudioEvent event : m_allEvents) {
				pool.submit(new Runnable() {
					@Override
					public void run() {
						newCol.getFieldPathValue(event);
					}
				});
			}
		}
	}

	/**
	 * indexOfColumn is a table index, not a promoted-list index. With permanent set, the stored
	 * entry is removed by name before the local column is dropped.
	 */
	public void demoteField(int indexOfColumn, boolean permanent) {
		if(permanent){
			EventField columnDescriptor = m_additionalColumns.get(indexOfColumn-FixedColumnNames.values().length);
			EventColumnProvider.remove(columnDescriptor.getFieldName());
		}
		
		m_additionalColumns.remove(indexOfColumn - FixedColumnNames.values().length);
	}
	
	/**
	 * Replace the current column descriptor with the new column descriptor.
	 * @param oldColumn the column descriptor being replaced
	 * @param newColumn the column descriptor to replace the old one with
	 */
	public void replacePromotedField(EventField oldColumn, EventField newColumn) {
		// If the old column is not present, the new one is appended instead.
		int indexOf = m_additionalColumns.indexOf(oldColumn);
		if (indexOf != -1) {
			m_additionalColumns.set(indexOf, newColumn);
		} else {
			m_additionalColumns.add(newColumn);
		}
		primeCache(newColumn);
	}
	
	/**
	 * Rename the promoted field in the model and also update the rename in the event columns if it exists
	 */
	public void renamePromotedField(int indexOfColumn, String newPromotedFieldName){
		
	  EventField columnDescriptor = m_additionalColumns.get(indexOfColumn-FixedColumnNames.values().length);
	  
	  String oldFieldName = columnDescriptor.getFieldName();
	  List<IPathSegment> columnPath = columnDescriptor.getFieldPath();
		
	  // Only the name changes; the path is kept.
	  EventField newColumn = new DefaultEventField(columnPath, newPromotedFieldName);
	  replacePromotedField(columnDescriptor, newColumn);
	        
	  // The stored entry is moved to the new name only if one existed under the old name.
	  if(EventColumnProvider.columnExists(oldFieldName)){
	    EventColumnProvider.remove(oldFieldName);
	    EventColumnProvider.add(newPromotedFieldName, columnPath);
	  }
	}
	
	/**
	 * Includes the localized fixed header texts, so a field named like a fixed header counts as a
	 * clash.
	 */
	private Set<String> X_getExistingColumnNames(){
		Set<String> ret = new HashSet<>();
		for(FixedColumnNames name: FixedColumnNames.values()){
			ret.add(name.toString());
		}
		
		for(EventField column: m_additionalColumns){
			ret.add(column.getFieldName());
		}
		
		return ret;
	}
}
