package com.talnoro.schema;

import com.talnoro.schema.spi.xsd.internal.xsdnode.ConstrainingFacet;

import java.util.ArrayList;
import java.util.List;

/** The facets that restrict a field's values. */
public class Restrictions extends SchemaElement<Restriction> {

	/** @return the first restriction of that facet, or null */
	public Restriction getRestrictionOfFacetType(final ConstrainingFacet facet) {
		for (final Restriction restriction : getChildrenRO()) {
			if (restriction.getFacet() == facet) {
				return restriction;
			}
		}
		return null;
	}

	/** @return every restriction of that facet, such as all enumeration values, in order */
	public List<Restriction> getRestrictionsOfFacetType(final ConstrainingFacet facet) {
		final List<Restriction> ret = new ArrayList<Restriction>();
		for (final Restriction restriction : getChildrenRO()) {
			if (restriction.getFacet() == facet) {
				ret.add(restriction);
			}
		}
		return ret;
	}
}
