/*
 * Checks that the export menu contributor reports it would add entries for a selection of one
 * SimpleItem node whose resource type is test_suite_resource, with null passed as the first
 * argument.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.export;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.component.ui.ComponentNodeType;
import com.talnoro.ghTester.component.ui.DefaultComponentNode;
import com.talnoro.ghTester.component.ui.IComponentNode;

import org.junit.jupiter.api.Test;

class ExportMenuContributorTest {

	/** A selected suite can be exported as a testing archive. */
	@Test
	void aSelectedSuiteOffersTheTestingArchiveExport() {
		assertTrue(ExportMenuContributor.getInstance().willFill(null,
				new IComponentNode[] {new DefaultComponentNode("Nightly", "nightly", "test_suite_resource", ComponentNodeType.SimpleItem)}));
	}
}
