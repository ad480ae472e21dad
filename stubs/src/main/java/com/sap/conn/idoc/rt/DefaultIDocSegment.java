/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc.rt;

import java.util.ArrayList;
import java.util.List;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDatatype;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;

/**
 * A segment: a value for each field of its record and its child segments, kept in the order of
 * their definitions. With checking on, values must fit the field's length and data type.
 */
public class DefaultIDocSegment implements IDocSegment {
	private final IDocDocument document;
	private final IDocSegmentMetaData metaData;
	private final boolean checkFieldValuesOnSet;
	private final String[] values;
	private final List<IDocSegment> children = new ArrayList<>();
	private IDocSegment parent;

	public DefaultIDocSegment(IDocDocument document, IDocSegmentMetaData metaData, boolean checkFieldValuesOnSet) {
		this.document = document;
		this.metaData = metaData;
		this.checkFieldValuesOnSet = checkFieldValuesOnSet;
		values = new String[metaData.getRecordMetaData() == null ? 0 : metaData.getRecordMetaData().getNumFields()];
	}

	/** Sets the field values from a data record (SDATA): each field at its offset. */
	protected void setSData(String sData) throws IDocConversionException, IDocSyntaxException {
		IDocRecordMetaData r = getRecordMetaData();
		for (int i = 0; i < values.length; i++) {
			int from = Math.min(r.getOffset(i), sData.length());
			int to = r.getLength(i) <= 0 ? sData.length() : Math.min(from + r.getLength(i), sData.length());
			String v = sData.substring(from, to).replaceAll("\\s+$", "");
			setValue(i, v.isEmpty() ? null : v);
		}
	}

	@Override
	public String getSData() {
		IDocRecordMetaData r = getRecordMetaData();
		StringBuilder s = new StringBuilder(" ".repeat(r == null ? 0 : r.getRecordLength()));
		for (int i = 0; i < values.length; i++) {
			String v = values[i] == null ? "" : values[i];
			int from = r.getOffset(i);
			while (s.length() < from + v.length()) {
				s.append(' ');
			}
			s.replace(from, from + v.length(), v);
		}
		return s.toString();
	}

	@Override
	public IDocDocument getDocument() {
		return document;
	}

	@Override
	public IDocSegment getParent() {
		return parent;
	}

	@Override
	public String getType() {
		return metaData.getType();
	}

	@Override
	public IDocSegmentMetaData getSegmentMetaData() {
		return metaData;
	}

	@Override
	public IDocRecordMetaData getRecordMetaData() {
		return metaData.getRecordMetaData();
	}

	@Override
	public int getNumFields() {
		return values.length;
	}

	@Override
	public String getName(int index) {
		return getRecordMetaData().getName(index);
	}

	@Override
	public Object getValue(int index) {
		return values[index];
	}

	private int index(String name) throws IDocFieldNotFoundException {
		int i = getRecordMetaData() == null ? -1 : getRecordMetaData().indexOf(name);
		if (i < 0) {
			throw new IDocFieldNotFoundException("Field " + name + " is not in segment " + getType());
		}
		return i;
	}

	@Override
	public Object getValue(String name) throws IDocFieldNotFoundException {
		return values[index(name)];
	}

	@Override
	public String getString(String name) throws IDocFieldNotFoundException {
		return values[index(name)];
	}

	@Override
	public void setValue(String name, String value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
		setValue(index(name), value);
	}

	@Override
	public void setValue(int index, String value) throws IDocConversionException, IDocSyntaxException {
		if (checkFieldValuesOnSet && value != null) {
			IDocRecordMetaData r = getRecordMetaData();
			if (r.getLength(index) > 0 && value.length() > r.getLength(index)) {
				throw new IDocSyntaxException("Value of " + r.getName(index) + " in " + getType() + " is longer than " + r.getLength(index));
			}
			IDocDatatype type = r.getDatatype(index);
			String pattern = type == IDocDatatype.INTEGER ? "-?[0-9]*" : type == IDocDatatype.NUMERIC || type == IDocDatatype.DATE || type == IDocDatatype.TIME ? "[0-9]*"
					: type == IDocDatatype.DECIMAL ? "-?[0-9]*(\\.[0-9]*)?-?" : null;
			if (pattern != null && !value.trim().matches(pattern)) {
				throw new IDocConversionException("Value '" + value + "' of " + r.getName(index) + " in " + getType() + " is not " + type);
			}
		}
		values[index] = value;
	}

	@Override
	public int getNumChildren() {
		return children.size();
	}

	@Override
	public IDocSegment getChild(int index) {
		return children.get(index);
	}

	@Override
	public IDocSegment[] getChildren() {
		return children.toArray(new IDocSegment[0]);
	}

	@Override
	public IDocSegment[] getChildren(String type) {
		return children.stream().filter(c -> c.getType().equalsIgnoreCase(type)).toArray(IDocSegment[]::new);
	}

	@Override
	public IDocSegment addChild(String type) throws IDocIllegalTypeException, IDocSyntaxException {
		IDocSegmentMetaData childMetaData = metaData.getChildByType(type);
		if (childMetaData == null) {
			throw new IDocIllegalTypeException("Segment " + type + " may not be a child of " + getType());
		}
		if (getChildren(childMetaData.getType()).length >= childMetaData.getMaxOccurrence()) {
			throw new IDocSyntaxException("Segment " + type + " may occur at most " + childMetaData.getMaxOccurrence() + " times under " + getType());
		}
		DefaultIDocSegment child = createChild(childMetaData);
		addChild(child);
		return child;
	}

	/** Makes a child segment; subclasses make their own kind. */
	protected DefaultIDocSegment createChild(IDocSegmentMetaData childMetaData) {
		return new DefaultIDocSegment(document, childMetaData, checkFieldValuesOnSet);
	}

	/** Adds a segment as a child, after the children whose definitions come before its own. */
	protected void addChild(DefaultIDocSegment child) {
		child.parent = this;
		List<IDocSegmentMetaData> order = java.util.Arrays.asList(metaData.getChildren());
		int rank = order.indexOf(child.getSegmentMetaData());
		int at = children.size();
		if (rank >= 0) {
			while (at > 0 && order.indexOf(children.get(at - 1).getSegmentMetaData()) > rank) {
				at--;
			}
		}
		children.add(at, child);
	}

	@Override
	public String toString() {
		return getType();
	}
}
