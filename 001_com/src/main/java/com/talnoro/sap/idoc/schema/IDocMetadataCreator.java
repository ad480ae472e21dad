/*
 * Builds a locked JCo IDoc segment-metadata tree from a Schema. unparse finds the root definition
 * and then calls makeSegment for each of its children. makeSegment turns children whose ID starts
 * with "#" into record fields and recurses for every other child. Each segment gets its record
 * metadata before lock() is called.
 */
package com.talnoro.sap.idoc.schema;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.sap.conn.idoc.IDocDatatype;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.rt.DefaultIDocFieldMetaData;
import com.sap.conn.idoc.rt.DefaultIDocRecordMetaData;
import com.sap.conn.idoc.rt.DefaultIDocSegmentMetaData;
import com.sap.conn.idoc.rt.record.ExtendedFieldMetaData;
import com.sap.conn.jco.JCoMetaData;

public class IDocMetadataCreator {

	/**
	 * Both overrides only delegate to the superclass.
	 */
	class InternalIDocRecordMetaData extends DefaultIDocRecordMetaData {
		protected InternalIDocRecordMetaData(final String segmentName) {
			super(segmentName);
		}

		@Override
		public void add(final String name, final int type, final int byteLength, final int byteOffset, final int unicodeByteLength, final int unicodeByteOffset, final int decimals,
				final String description, final Object recordMetaData, final ExtendedFieldMetaData extendedInformation) {
			super.add(name, type, byteLength, byteOffset, unicodeByteLength, unicodeByteOffset, decimals, description, recordMetaData, extendedInformation);
		}

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	/**
	 * The constructor passes null record metadata, and setRecordMetaData fills m_recordMetaData
	 * later. This lets makeSegment collect fields first and attach them afterwards.
	 */
	class InternalIDocSegmentMetaData extends DefaultIDocSegmentMetaData {

		protected InternalIDocSegmentMetaData(final String iDocType, final String iDocTypeExtension, final String systemRelease, final String applicationRelease, final String type,
				final String definition, final int hierarchyLevel, final String description) {
			super(iDocType, iDocTypeExtension, systemRelease, applicationRelease, type, definition, hierarchyLevel, description, null);
		}

		public void setRecordMetaData(DefaultIDocRecordMetaData metaData) {
			this.m_recordMetaData = metaData;
		}
	}

	private final Schema schema;

	public IDocMetadataCreator(final Schema schema) {
		super();
		this.schema = schema;
	}

	public IDocSegmentMetaData unparse(final String root) {
		// The root definition is found by its name plus the literal suffix "._._._", and null is
		// returned when no such child exists.
		final Definition rootElement = this.schema.getDefinitions().getChild(root + "._._._"); //$NON-NLS-1$
		if (rootElement == null) {
			return null;
		}

		// The root segment uses root as the IDoc type, empty extension and release strings, the
		// definition name as both type and definition, and hierarchy level 0.
		final InternalIDocSegmentMetaData rootSegment = new InternalIDocSegmentMetaData(root, "", //$NON-NLS-1$
				"", "", rootElement.getName(), rootElement.getName(), 0, SegmentMetaDataTranslator.getDescription(rootElement.getMetaType())); //$NON-NLS-1$ //$NON-NLS-2$

		for (final AssocDef element : rootElement.getChildrenRO()) {
			rootSegment.addChild(makeSegment(rootElement, element));
		}

		// The root carries an empty field list, and it must be attached before lock().
		rootSegment.setRecordMetaData(new InternalIDocRecordMetaData("")); //$NON-NLS-1$
		rootSegment.lock();

		return rootSegment;
	}

	private IDocSegmentMetaData makeSegment(final Definition root, final AssocDef el) {
		final Definition element = this.schema.getDefinitions().getChild(el.getID());

		/*
		 * If the element doesn't have metadata, use the element name as the
		 * segment name
		 */
		final String metaInfo = element.getMetaType();
		// The IDoc type is the root ID up to its first '.'; for example, "ORDERS05._._._" yields
		// "ORDERS05". Hierarchy level is always 0 here.
		final InternalIDocSegmentMetaData segment = new InternalIDocSegmentMetaData(root.getID().substring(0, root.getID().indexOf('.')), "", "", //$NON-NLS-1$ //$NON-NLS-2$
				"", metaInfo == null ? element.getName() : SegmentMetaDataTranslator.getType(metaInfo), //$NON-NLS-1$
				element.getName(), 0, metaInfo == null ? "" : SegmentMetaDataTranslator.getDescription(metaInfo)); //$NON-NLS-1$ 

		final DefaultIDocRecordMetaData recordMetaData = new InternalIDocRecordMetaData(""); //$NON-NLS-1$

		for (final AssocDef field : element.getChildrenRO()) {
			if (field.getID().startsWith("#")) { //$NON-NLS-1$
				// Each field gets byte length 0, offset -1, unicode length 0, unicode offset -1
				// and 10 decimals, with the JCo type taken from convertToJCoType.
				recordMetaData.add(field.getName(), convertToJCoType(IDocDatatypeMapper.mapFromScalarId(field.getID())), 0, -1, 0, -1, 10, "", null, new InternalIDocFieldMetaData());
			} else {
				// The original root is passed down, so every nested segment gets the same IDoc
				// type.
				segment.addChild(makeSegment(root, field));
			}
		}

		// Fields are attached only after all children have been visited, and always before lock().
		segment.setRecordMetaData(recordMetaData);
		segment.lock();

		return segment;
	}

	/**
	 * Every datatype returns TYPE_CHAR.
	 */
	private int convertToJCoType(final IDocDatatype datatype) {
		// every datatype currently maps to TYPE_CHAR
		switch (datatype) {
			default:
				return JCoMetaData.TYPE_CHAR;
		}
	}

	/**
	 * Field metadata that accepts every value: all three validation overrides return true.
	 */
	class InternalIDocFieldMetaData extends DefaultIDocFieldMetaData {

		InternalIDocFieldMetaData() {
			super("", 0, 0, "", "", "", "", "", false);
		}

		public boolean isValidValue(final String value) {
			return true;
		}

		public boolean isValidValue(final String value, final boolean checkDatatype) {
			return true;
		}

		public boolean isValueMatchingDatatype(final String value) {
			return true;
		}
	}
}
