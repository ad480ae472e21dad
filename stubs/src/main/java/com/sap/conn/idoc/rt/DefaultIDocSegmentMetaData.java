/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc.rt;

import java.util.ArrayList;
import java.util.List;

import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocSegmentMetaData;

/** A segment definition, built up with its children and then locked. */
public class DefaultIDocSegmentMetaData implements IDocSegmentMetaData {
	private final String iDocType;
	private final String iDocTypeExtension;
	private final String systemRelease;
	private final String applicationRelease;
	private final String type;
	private final String definition;
	private final int hierarchyLevel;
	private final String description;
	private IDocSegmentMetaData parent;
	private final List<IDocSegmentMetaData> children = new ArrayList<>();
	private int minOccurrence;
	private int maxOccurrence = Integer.MAX_VALUE;
	private boolean locked;
	protected DefaultIDocRecordMetaData m_recordMetaData;

	public DefaultIDocSegmentMetaData(String iDocType, String iDocTypeExtension, String systemRelease, String applicationRelease, String type,
			String definition, int hierarchyLevel, String description, IDocSegmentMetaData parent) {
		this.iDocType = iDocType;
		this.iDocTypeExtension = iDocTypeExtension == null ? "" : iDocTypeExtension;
		this.systemRelease = systemRelease == null ? "" : systemRelease;
		this.applicationRelease = applicationRelease == null ? "" : applicationRelease;
		this.type = type;
		this.definition = definition;
		this.hierarchyLevel = hierarchyLevel;
		this.description = description;
		this.parent = parent;
		m_recordMetaData = new DefaultIDocRecordMetaData(definition);
	}

	public void addChild(IDocSegmentMetaData child) {
		if (locked) {
			throw new IllegalStateException("Segment " + type + " is locked");
		}
		children.add(child);
		if (child instanceof DefaultIDocSegmentMetaData) {
			((DefaultIDocSegmentMetaData) child).parent = this;
		}
	}

	public void setOccurrence(int min, int max) {
		minOccurrence = min;
		maxOccurrence = max;
	}

	/** No more children may be added after this. */
	public void lock() {
		locked = true;
	}

	public boolean isLocked() {
		return locked;
	}

	@Override
	public String getIDocType() {
		return iDocType;
	}

	@Override
	public String getIDocTypeExtension() {
		return iDocTypeExtension;
	}

	@Override
	public String getSystemRelease() {
		return systemRelease;
	}

	@Override
	public String getApplicationRelease() {
		return applicationRelease;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getName() {
		return type;
	}

	@Override
	public String getDefinition() {
		return definition;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public int getHierarchyLevel() {
		return hierarchyLevel;
	}

	@Override
	public int getMinOccurrence() {
		return minOccurrence;
	}

	@Override
	public int getMaxOccurrence() {
		return maxOccurrence;
	}

	@Override
	public IDocRecordMetaData getRecordMetaData() {
		return m_recordMetaData;
	}

	@Override
	public IDocSegmentMetaData getParent() {
		return parent;
	}

	@Override
	public IDocSegmentMetaData[] getChildren() {
		return children.toArray(new IDocSegmentMetaData[0]);
	}

	@Override
	public IDocSegmentMetaData getChildByType(String childType) {
		for (IDocSegmentMetaData c : children) {
			if (c.getType().equalsIgnoreCase(childType) || childType.equalsIgnoreCase(c.getDefinition())) {
				return c;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return type;
	}
}
