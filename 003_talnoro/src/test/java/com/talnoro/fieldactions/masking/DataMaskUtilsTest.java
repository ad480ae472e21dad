/*
 * Tests that a data mask saved for a message field is picked up for later messages of the same
 * schema and can be deleted again. It also tests how a data-source substitution behaves once its
 * data runs out. The rule cache registry's base directory is shared static state: the first test
 * points it at a temporary folder, and the after-each hook clears it so no later test sees these
 * rules.
 */
package com.talnoro.fieldactions.masking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.masking.exceptions.EndOfDataException;
import com.talnoro.fieldactions.masking.integrity.DataSourceIntegrityProperties;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.type.NativeTypes;

/** Data masks kept in the rule cache mask the fields of recorded messages. */
class DataMaskUtilsTest {

	@TempDir
	Path m_rules;

	@AfterEach
	void forgetRules() {
		// Cleared after every test, even one that failed midway, because the registry is a
		// singleton that would otherwise keep pointing at JUnit's temporary folder after that
		// folder is removed.
		RuleCacheRegistry.getInstance().setBaseDirectory(null);
	}

	private static MessageFieldNode recorded(final String card) {
		final MessageFieldNode body = MessageFieldNodes.create("payment", NativeTypes.MESSAGE.getInstance());
		// The identity hash gives each built message a schema name of its own. A mask added for
		// one message therefore reaches another only when the schema name is copied over, as the
		// test does for the second message.
		body.setSchemaName("payments-" + System.identityHashCode(body));
		body.addChild(MessageFieldNodes.create("card", card, NativeTypes.STRING.getInstance()));
		body.addChild(MessageFieldNodes.create("amount", "12", NativeTypes.STRING.getInstance()));
		return body;
	}

	@Test
	void aSavedMaskReplacesTheFieldValueOfEveryRecordedMessageUntilDeleted() {
		final File dir = m_rules.toFile();
		RuleCacheRegistry.getInstance().setBaseDirectory(dir);
		final MessageFieldNode first = recorded("4111-1111");
		// Child 0 is the card field and child 1 the amount field.
		assertTrue(DataMaskUtils.canMask(first.getChild(0)));
		final FieldActionGroup masks = new FieldActionGroup();
		masks.add(new FixedValueSubstitutionFieldAction("XXXX"));
		DataMaskUtils.addMask(first.getChild(0), masks, true);

		// Clearing and re-setting the directory means the second message gets its mask through the
		// registry at that folder after a reset, not straight from the call that added it.
		RuleCacheRegistry.getInstance().setBaseDirectory(null);
		RuleCacheRegistry.getInstance().setBaseDirectory(dir);
		final MessageFieldNode second = recorded("5500-0000");
		second.setSchemaName(first.getSchemaName());
		DataMaskUtils.processMasks(second, null);
		// The card is replaced by the fixed value, while the amount field, which has no mask,
		// keeps its recorded "12".
		assertEquals("XXXX", second.getChild(0).getValue());
		assertEquals("12", second.getChild(1).getValue());

		DataMaskUtils.deleteMask(second.getChild(0));
		assertFalse(DataMaskUtils.isMasked(second.getChild(0), false));
	}

	@Test
	void aDataSourceMaskGivesItsFixedValueOnceTheDataRunsOutOnlyWhereItSaysSo() {
		// A value provider whose data is always exhausted: both lookups throw, as a data source
		// does at its end.
		final DataMaskValueProvider exhausted = new DataMaskValueProvider() {
			@Override
			public String get(final DataMaskFieldAction<?> fieldAction, final String unmaskedValue) {
				throw new EndOfDataException();
			}

			@Override
			public String get(final DataMaskFieldAction<?> fieldAction, final Collection<String> filter) {
				throw new EndOfDataException();
			}

			@Override
			public void close() {
			}
		};
		final DataSourceSubstitutionFieldAction fixed = new DataSourceSubstitutionFieldAction("cards", 1,
				new DataSourceIntegrityProperties(true, "cards_1", EndOfData.USE_FIXED_VALUE, "0000"));
		// With USE_FIXED_VALUE, the end of data yields the configured "0000" instead of the
		// exception. With RETURN_TO_START, the same exception reaches the caller, since this
		// provider has no start to go back to.
		assertEquals("0000", fixed.mask(exhausted, "4111"));
		final DataSourceSubstitutionFieldAction looping = new DataSourceSubstitutionFieldAction("cards", 1,
				new DataSourceIntegrityProperties(true, "cards_1", EndOfData.RETURN_TO_START, "0000"));
		assertThrows(EndOfDataException.class, () -> looping.mask(exhausted, "4111"));
	}
}
