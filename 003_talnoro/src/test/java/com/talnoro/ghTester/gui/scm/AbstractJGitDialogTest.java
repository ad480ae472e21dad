package com.talnoro.ghTester.gui.scm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The files that Git's revert and commit dialogs act on: the user's selection, and the deleted
 * files in the folders of the selection.
 */
class AbstractJGitDialogTest {

	@Test
	void aDeletedFileInASiblingFolderWithTheSamePrefixIsLeftOut() {
		final Set<String> result = AbstractJGitDialog.filterByCommonResources(
				Set.of("Shop/Orders/buy.xml"),
				Set.of("Shop/Orders/buy.xml", "Shop/Stock/count.xml"),
				Set.of("Shop/Orders/old.xml", "Shop/OrdersArchive/2019.xml"));
		assertEquals(Set.of("Shop/Orders/buy.xml", "Shop/Orders/old.xml"), result);
	}
}
