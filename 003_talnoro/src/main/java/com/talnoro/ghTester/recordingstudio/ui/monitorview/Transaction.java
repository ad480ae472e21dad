/*
 * Groups wizard items into one transaction whose group, event and string form come from its first
 * item, so any accessor that reaches getItem needs a non-empty list. Static helpers map
 * transactions to their item lists, reorder a map keyed by transaction sets, and gather the item
 * at one position from each transaction.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.utils.PairValue;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Transaction is a unique grouping of monitor events. Transactions are built
 * up by either a correlation between request and response, or a correlation
 * between some user defined data.
 */
public class Transaction {
	/**
	 * Stateless singleton function from a transaction to its item list, used by toLists.
	 */
	private enum ToItemList implements Function<Transaction, List<RecordingStudioWizardItem>> {
		INSTANCE;

		@Override
		public List<RecordingStudioWizardItem> apply(Transaction from) {
			return from.getItems();
		}
	}

	/**
	 * Collections2.transform returns a lazy view, so getItems runs on each access and later
	 * changes to the input collection show through.
	 */
	public static Collection<List<RecordingStudioWizardItem>> toLists(Collection<Transaction> transactions) {
		return Collections2.transform(transactions, ToItemList.INSTANCE);
	}

	private final List<RecordingStudioWizardItem> items;

	public Transaction(List<RecordingStudioWizardItem> items) {
		this.items = items;
	}

	@Override
	public String toString() {
		return Integer.toString(getGroup());
	}

	public List<RecordingStudioWizardItem> getItems() {
		return items;
	}

	public final RecordingStudioWizardItem getItem() {
		return getItems().get(0);
	}

	public final int getGroup() {
		return getItem().getGroup();
	}

	public RecordingStudioEvent getEvent() {
		return getItem().getEvent();
	}

	/**
	 * Sorts each key's transactions with the comparator, then orders the entries by each key's
	 * first sorted transaction. With keys {g5, g2} and {g3} compared by group, they become [g2,
	 * g5] and [g3], and [g2, g5] comes first. The linked collections keep both orders, and an
	 * empty key set fails at get(0).
	 */
	public static <V> Map<Set<Transaction>, V> sorted(final Map<Set<Transaction>, V> result,
			final Comparator<Transaction> function) {
		List<PairValue<List<Transaction>, V>> sorting = new ArrayList<PairValue<List<Transaction>, V>>(
				result.size());

		for (Map.Entry<Set<Transaction>, V> entry : result.entrySet()) {
			List<Transaction> tx = new ArrayList<Transaction>(entry.getKey());

			Collections.sort(tx, function);

			sorting.add(PairValue.of(tx, entry.getValue()));
		}

		Collections.sort(sorting, new Comparator<PairValue<List<Transaction>, V>>() {
			@Override
			public int compare(PairValue<List<Transaction>, V> o1, PairValue<List<Transaction>, V> o2) {
				return function.compare(o1.getFirst().get(0), o2.getFirst().get(0));
			}
		});

		Map<Set<Transaction>, V> output = new LinkedHashMap<Set<Transaction>, V>(result.size());
		for (PairValue<List<Transaction>, V> entry : sorting) {
			output.put(new LinkedHashSet<Transaction>(entry.getFirst()), entry.getSecond());
		}

		return output;
	}

	public static List<RecordingStudioWizardItem> getSourceItems(final int index, List<Transaction> transactions) {

		return new ArrayList<RecordingStudioWizardItem>(

				Lists.transform(transactions, new Function<Transaction, RecordingStudioWizardItem>() {
					@Override
					public RecordingStudioWizardItem apply(Transaction t) {
						try {
							// An index past a transaction's item list is rethrown as an unchecked
							// RuntimeException wrapping the original. The ArrayList copy applies
							// the lazy transform at once, so the failure happens inside this call.
							return t.getItems().get(index);
						}
						catch (IndexOutOfBoundsException e) {
							throw new RuntimeException(e);
						}
					}
				})
		);
	}

}
