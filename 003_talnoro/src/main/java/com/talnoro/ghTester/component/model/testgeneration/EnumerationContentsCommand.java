/*
 * Iterates the enumeration values of a field's schema type, one generated content per value. The
 * constructor reads every ENUMERATION restriction of the node's AssocDef, in order, into a list;
 * the count is that list's size and generateContents(i) returns entry i. The command has no
 * editable value.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.Restriction;
import com.talnoro.schema.Restrictions;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ConstrainingFacet;

import java.util.ArrayList;
import java.util.List;

public class EnumerationContentsCommand implements IContentsCommand {

	private final List<String> m_enumValues = new ArrayList<>();

	/**
	 * node.getAssocDef() must not be null; a type with no restrictions leaves the list empty and
	 * the count at zero.
	 */
	public EnumerationContentsCommand(MessageFieldNode node) {
		//get the enumerations out
		if (node.getAssocDef().hasRestrictions()) {

			Restrictions res = node.getAssocDef().getRestrictionsChild();
			for (Restriction r : res.getRestrictionsOfFacetType(ConstrainingFacet.ENUMERATION)) {
				m_enumValues.add(r.getValue());
			}

		}
	}

	@Override
	public Object generateContents(int index) {
		// The index must lie in 0 to getContentsCount() minus 1, otherwise the list throws
		// IndexOutOfBoundsException.
		return m_enumValues.get(index);
	}

	@Override
	public int getContentsCount() {
		return m_enumValues.size();
	}

	@Override
	public int compareTo(IContentsCommand o) {
		// Commands are ordered by display name alone.
		return getDisplayName().compareTo(o.getDisplayName());
	}

	@Override
	public String getDisplayName() {
		return "Iterate Enum";
	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	/**
	 * Ignored: isEditable() returns false, so there is no value to set.
	 */
	@Override
	public void setValue(String value) {
	}

	@Override
	public String getDisplayDescription(int index) {
		String val = m_enumValues.get(index);
		// Values longer than 20 characters are shortened to their first 20 plus "...", so a
		// 25-character value is shown as 23 characters.
		if (val != null && val.length() > 20) {
			val = val.substring(0, 20) + "...";
		}

		return val;
	}
}
