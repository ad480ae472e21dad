/*
 * Wraps one recorded event for the save wizard together with its position in the selection, a
 * mutable group number and optional monitor data. Source, action type, masked message and
 * timestamp are all read from the wrapped event, the timestamp through the time provider given at
 * construction. MonitorData carries a monitor's name and type, plus resource and parent ids that
 * are assigned later through setters.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;
import com.google.common.base.Function;

import java.util.Comparator;

public class RecordingStudioWizardItem {
	
	public static class MonitorData {
		protected static enum Comparators implements Comparator<MonitorData> {
			BYNAME {
				@Override
				public int compare(MonitorData o1, MonitorData o2) {
					String text1 = o1.getName();
					String text2 = o2.getName();
					
					// When either name is null the pair counts as equal, so null names get no
					// defined place; otherwise a locale-sensitive comparison decides the order.
					if (text1 == null || text2 == null) { // sort out anything that we can
						return 0;
					}
					
					return LocaleSensitiveStringComparator.compare(text1, text2);
				}
			};
		}
		
		public enum MonitorType {
			OPERATION { 
				@Override
				public String getRenderText(){
					return GHMessages.RecordingStudioWizardItem_operation;
				}
				
			},
			DATABASE {
				@Override
				public String getRenderText(){
					return GHMessages.RecordingStudioWizardItem_db;
				}
			};
			public abstract String getRenderText();
		}
		
		private final String name;
		private final MonitorType monitorType;
		private String resourceId;
		private String parentId;
		
		public MonitorData(final String name, final MonitorType type) {
			this.name = name;
			monitorType = type;
		}
		
		public String getName() {
			return name;
		}
		
		public MonitorType getType() {
			return monitorType;
		}
		
		public String getResourceId() {
			return resourceId;
		}
		
		public void setResourceId(String resourceId) {
			this.resourceId = resourceId;
		}
		
		public String getParentId() {
			return parentId;
		}
		
		public void setParentId(String parentId) {
			this.parentId =  parentId;
		}
	}
	
	/**
	 * Guava Function mapping an item to its event, for transforming collections of items into
	 * collections of events.
	 */
	public static final Function<RecordingStudioWizardItem, RecordingStudioEvent> TO_RECORDED_EVENT = 
			new Function<RecordingStudioWizardItem, RecordingStudioEvent>() {
		@Override
		public RecordingStudioEvent apply(RecordingStudioWizardItem from) {
			return from.getEvent();
		}
		
	};
	
	private final RecordingStudioEvent event;

	/**
	 * Fixed position of the event in the selection, as opposed to the group number, which starts
	 * at 0 and can be changed later through setGroup.
	 */
	private final int index;
	
	/** Defines the group of which this event is a member */
	private int group;
	
	private MonitorData monitorData;
	
	private final RecordingStudioEvent.TimeProvider timeProvider;
	
	public RecordingStudioWizardItem(RecordingStudioEvent event, MonitorData operation, int index,
			Project project, RecordingStudioEvent.TimeProvider timeProvider) {
		this.event = event;
		monitorData = operation;
		this.index = index;
		this.timeProvider = timeProvider;
	}
	
	public int getIndex() {
		return index;
	}
	
	public String getType(){
		return event.getGHTesterActionType();
	}
	
	
	public long getTimestamp(){
		// The timestamp is computed on each call by the provider given at construction, not stored
		// in the item.
		return timeProvider.getTimestamp(event);
	}
	
	public String getSource() {
		// The source is the event's monitor id; the wizard deduplicates and validates events by
		// this value.
		return event.getMonitorId();
	}
	
	public String getOperationName() {
		
		// Null when no monitor data has been assigned.
		return monitorData == null? null : monitorData.getName();
	}
	
	public RecordingStudioEvent getEvent(){
		return event;
	}
	
	public int getGroup(){
		return group;
	}
	
	public void setGroup(int group){
		this.group = group;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("idx: "); //$NON-NLS-1$
		sb.append(index);
		sb.append(" gp: "); //$NON-NLS-1$
		sb.append(group);
		sb.append(" opNm:");
		sb.append(getOperationName());
		return sb.toString();
	}


	public A3MsgNode getMessage() {
		// Returns the event's masked message node rather than its raw message.
		return event.getMaskedA3MsgNode();
	}

	public String getMonitorDataResourceId() {
		return monitorData == null ? null : monitorData.getResourceId();
	}
	
	public MonitorData getMonitorData() {
		return monitorData;
	}
	
	public void setMonitorData(MonitorData operation) {
		monitorData = operation;
	}
}
