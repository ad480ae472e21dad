/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc.rt;

import java.util.ArrayList;
import java.util.List;

import com.sap.conn.idoc.IDocDatatype;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.rt.record.ExtendedFieldMetaData;
import com.sap.conn.jco.JCoMetaData;

/** The fields of a segment's data record, added one by one. */
public class DefaultIDocRecordMetaData implements IDocRecordMetaData, Cloneable {
	private final String name;
	private List<FieldDef> fields = new ArrayList<>();

	private static final class FieldDef {
		String name;
		int type;
		int length;
		int offset;
		int decimals;
		String description;
		ExtendedFieldMetaData extended;
	}

	public DefaultIDocRecordMetaData(String name) {
		this.name = name;
	}

	/**
	 * Adds a field. type is a JCo type (JCoMetaData.TYPE_*); lengths and offsets are in characters
	 * for non-Unicode and in bytes for Unicode (two per character); an offset of -1 places the
	 * field after the previous one.
	 */
	public void add(String fieldName, int type, int byteLength, int byteOffset, int unicodeByteLength, int unicodeByteOffset, int decimals,
			String description, Object recordMetaData, ExtendedFieldMetaData extendedInformation) {
		FieldDef f = new FieldDef();
		f.name = fieldName;
		f.type = type;
		f.length = Math.max(0, byteLength);
		f.offset = byteOffset >= 0 ? byteOffset : getRecordLength();
		f.decimals = decimals;
		f.description = description;
		f.extended = extendedInformation;
		fields.add(f);
	}

	private FieldDef field(int index) {
		return fields.get(index);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getNumFields() {
		return fields.size();
	}

	@Override
	public String getName(int index) {
		return field(index).name;
	}

	@Override
	public int indexOf(String fieldName) {
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i).name.equalsIgnoreCase(fieldName)) {
				return i;
			}
		}
		return -1;
	}

	public int getType(int index) {
		return field(index).type;
	}

	@Override
	public IDocDatatype getDatatype(int index) {
		switch (field(index).type) {
		case JCoMetaData.TYPE_INT:
		case JCoMetaData.TYPE_INT1:
		case JCoMetaData.TYPE_INT2:
			return IDocDatatype.INTEGER;
		case JCoMetaData.TYPE_BCD:
		case JCoMetaData.TYPE_FLOAT:
		case JCoMetaData.TYPE_DECF16:
		case JCoMetaData.TYPE_DECF34:
			return IDocDatatype.DECIMAL;
		case JCoMetaData.TYPE_NUM:
			return IDocDatatype.NUMERIC;
		case JCoMetaData.TYPE_DATE:
			return IDocDatatype.DATE;
		case JCoMetaData.TYPE_TIME:
			return IDocDatatype.TIME;
		case JCoMetaData.TYPE_BYTE:
		case JCoMetaData.TYPE_XSTRING:
			return IDocDatatype.BINARY;
		default:
			return IDocDatatype.STRING;
		}
	}

	@Override
	public String getDescription(int index) {
		return field(index).description;
	}

	@Override
	public int getLength(int index) {
		return field(index).length;
	}

	@Override
	public int getOffset(int index) {
		return field(index).offset;
	}

	public int getDecimals(int index) {
		return field(index).decimals;
	}

	public ExtendedFieldMetaData getExtendedFieldMetaData(int index) {
		return field(index).extended;
	}

	@Override
	public int getRecordLength() {
		int end = 0;
		for (FieldDef f : fields) {
			end = Math.max(end, f.offset + f.length);
		}
		return end;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		DefaultIDocRecordMetaData copy = (DefaultIDocRecordMetaData) super.clone();
		copy.fields = new ArrayList<>(fields);
		return copy;
	}
}
