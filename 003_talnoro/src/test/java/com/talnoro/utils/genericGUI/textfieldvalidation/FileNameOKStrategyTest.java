/*
 * A present Optional from isValid means the name is refused; an empty one means it is accepted.
 */
package com.talnoro.utils.genericGUI.textfieldvalidation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Names that can be files everywhere, and the relaxed rule for names made before that rule.
 */
class FileNameOKStrategyTest {

	private final FileNameOKStrategy strategy = new FileNameOKStrategy();

	@Test
	void refusesWhatAFileSystemWouldRefuse() {
		// Spaces and dots inside a name are fine.
		assertFalse(strategy.isValid("Order Service v2.test").isPresent());
		// Refused are empty or blank names, path separators, reserved characters such as ?, a
		// trailing dot, reserved device names with or without an extension, and tabs.
		assertTrue(strategy.isValid("").isPresent());
		assertTrue(strategy.isValid("   ").isPresent());
		assertTrue(strategy.isValid("a/b").isPresent());
		assertTrue(strategy.isValid("what?").isPresent());
		assertTrue(strategy.isValid("name.").isPresent());
		assertTrue(strategy.isValid("con").isPresent());
		assertTrue(strategy.isValid("LPT1.txt").isPresent());
		assertTrue(strategy.isValid("tab\there").isPresent());
	}

	@Test
	void aNameWithReservedCharactersMayBeKept() {
		// Built from an existing name that contains a reserved character, the strategy accepts
		// that name but still refuses blanks.
		OKStrategy relaxed = FileNameOKStrategy.createRelaxedIfReservedCharsPresent("old:name");
		assertFalse(relaxed.isValid("old:name").isPresent());
		assertTrue(relaxed.isValid(" ").isPresent());
		// Built from a name with no reserved characters, the normal rules stay, so a colon is
		// refused.
		assertTrue(FileNameOKStrategy.createRelaxedIfReservedCharsPresent("plain").isValid("a:b").isPresent());
	}
}
