/*
 * Checks the boundary and beyond-boundary values generated for a field that has only some of its
 * limits set. Each field is built by the field helper, which gives a message node an AssocDef
 * whose id is # plus the XSD type name and which holds one restriction. A test adds more
 * restrictions to that AssocDef where it needs them.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Restriction;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ConstrainingFacet;

import org.junit.jupiter.api.Test;

/** The boundary values that generated tests give a field with only some of its limits. */
class BoundaryContentsCommandTest {

	private static MessageFieldNode field(final String xsdType, final ConstrainingFacet facet, final String value) {
		final AssocDef assocDef = new AssocDef();
		assocDef.setID("#" + xsdType);
		assocDef.getRestrictionsChild().addChild(new Restriction(facet, value));
		final MessageFieldNode node = MessageFieldNodes.create();
		node.setAssocDef(assocDef);
		return node;
	}

	@Test
	void aFieldWithOnlyAnUpperLimitGetsItsUpperBoundary() {
		final IContentsCommand boundary = new BoundaryContentsCommand(field("decimal", ConstrainingFacet.MAXINCLUSIVE, "10"));
		// With only maxInclusive 10 there is a single boundary, 10 itself, and the value beyond it
		// is 11.
		assertEquals(1, boundary.getContentsCount());
		assertEquals("10", boundary.generateContents(0));
		assertEquals("11", new BeyondBoundaryContentsCommand(field("decimal", ConstrainingFacet.MAXINCLUSIVE, "10")).generateContents(0));
		// For a string with maxLength 4, the boundary value must be exactly 4 characters long.
		assertEquals(4, ((String) new BoundaryContentsCommand(field("string", ConstrainingFacet.MAXLENGTH, "4")).generateContents(0)).length());
	}

	@Test
	void aZeroMinimumLengthHasNoValueBeyondIt() {
		final MessageFieldNode text = field("string", ConstrainingFacet.MAXLENGTH, "4");
		text.getAssocDef().getRestrictionsChild().addChild(new Restriction(ConstrainingFacet.MINLENGTH, "0"));
		// With minLength 0 there is no shorter length to go beyond, so only the maxLength side
		// gives a value: 4 + 1 = 5 characters.
		final IContentsCommand beyond = new BeyondBoundaryContentsCommand(text);
		assertEquals(1, beyond.getContentsCount());
		assertEquals(5, ((String) beyond.generateContents(0)).length());
	}
}
