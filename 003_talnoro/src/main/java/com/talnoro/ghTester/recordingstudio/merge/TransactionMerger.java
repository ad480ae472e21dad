/*
 * Splits a collection of transactions into groups whose messages at each item position fit one
 * shared pattern, and reports each group with its pattern list through a callback. execute starts
 * with one group holding every transaction and walks item positions from the last to the first. At
 * each position it collects each group's messages and merges them in parallel with the Sum
 * fork-join task. It then either appends the single resulting pattern to the group or splits the
 * group into one subgroup per pattern; each list is reversed before it is reported.
 */
package com.talnoro.ghTester.recordingstudio.merge;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.concurrent.ForkJoinPools;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RecursiveTask;

public class TransactionMerger {
	/**
	 * visitTransactionPattern is called once per final group, after sorting; isInputRequired is
	 * read once by the constructor to configure the merger.
	 */
	public interface ResultCallback {
		void visitTransactionPattern(Set<Transaction> transactions, List<MessageFieldNodePattern> pattern);
		boolean isInputRequired();
	}
	/**
	 * Fork-join reduction over the [low, high) range of the item list: each item becomes a
	 * one-element list pairing a pattern context with its transaction, and fold merges lists so
	 * that foldable contexts end up in one entry holding the union of their transactions.
	 */
	static class Sum extends RecursiveTask<List<PairValue<MessageFieldNodeMerger.PatternContext, Set<Transaction>>>> {
	    /**
	     * Ranges of at most 8 items are folded item by item in the current thread instead of being
	     * split again.
	     */
	    private static final int SEQUENTIAL_THRESHOLD = 8;

	    private final List<PairValue<RecordingStudioWizardItem, Transaction>> array;
	    private final int low;
	    private final int high;
		private final MessageFieldNodeMerger merger;

	    public Sum(MessageFieldNodeMerger merger, List<PairValue<RecordingStudioWizardItem, Transaction>> array, int start, int end) {
	        this.merger = merger;
			this.array = array;
	        this.low = start;
	        this.high = end;
	    }

	    /**
	     * The singleton set is never added to, because fold copies transaction sets into a new
	     * HashSet before merging them.
	     */
	    private List<PairValue<MessageFieldNodeMerger.PatternContext, Set<Transaction>>> createContext(PairValue<RecordingStudioWizardItem, Transaction> item) {
			Set<Transaction> tx = Collections.singleton(item.getSecond());
			
			MessageFieldNodeMerger.PatternContext ctx = merger.newPatternContext(item.getFirst().getMessage().getBody());
			return Collections.singletonList(PairValue.of(ctx, tx));
		}

		protected List<PairValue<MessageFieldNodeMerger.PatternContext, Set<Transaction>>> compute() {
	        if(high - low <= SEQUENTIAL_THRESHOLD) {
	        	// Starting from the empty list works because fold(empty, [x]) yields [x].
	        	List<PairValue<MessageFieldNodeMerger.PatternContext, Set<Transaction>>> sum = Collections.emptyList();
	            for(int i = low; i < high; ++i) {
	            	sum = fold(sum, createContext(array.get(i)));
	            }
	            return sum;
	        } else {
	            int mid = low + (high - low) / 2;
	            Sum left = new Sum(merger, array, low, mid);
	            Sum right = new Sum(merger, array, mid, high);
	            // The left half is queued for another worker while this thread computes the right
	            // half, and join then waits for the left result, so the two halves can run in
	            // parallel.
	            left.fork();
	            List<PairValue<MessageFieldNodeMerger.PatternContext, Set<Transaction>>> rightAns = right.compute();
	            List<PairValue<MessageFieldNodeMerger.PatternContext, Set<Transaction>>> leftAns = left.join();
	            return fold(leftAns, rightAns);
	        }
	    }
		
		/**
		 * Greedy merge: each entry of o1 is folded with the first remaining o2 entry that
		 * merger.fold accepts, and that o2 entry is used up. Example: o1 [A], o2 [B, C], where A
		 * folds only with C, gives [A+C, B]. Only o1-against-o2 pairs are tried, never two entries
		 * of the same list.
		 */
		private List<PairValue<MessageFieldNodeMerger.PatternContext, Set<Transaction>>> fold(List<PairValue<MessageFieldNodeMerger.PatternContext, Set<Transaction>>> o1,
				List<PairValue<MessageFieldNodeMerger.PatternContext, Set<Transaction>>> o2) {
			// A LinkedList copy lets used-up o2 entries be removed through the iterator without
			// changing the caller's list.
			List<PairValue<MessageFieldNodeMerger.PatternContext, Set<Transaction>>> reducing = new LinkedList<>(o2);
			
			List<PairValue<MessageFieldNodeMerger.PatternContext, Set<Transaction>>> result = new ArrayList<>();
			
			outer: for(PairValue<MessageFieldNodeMerger.PatternContext, Set<Transaction>> entry1 : o1) {
				for(Iterator<PairValue<MessageFieldNodeMerger.PatternContext, Set<Transaction>>> i = reducing.iterator(); i.hasNext();) {
					PairValue<MessageFieldNodeMerger.PatternContext, Set<Transaction>> entry2 = i.next();
					MessageFieldNodeMerger.PatternContext fc = merger.fold(entry1.getFirst(), entry2.getFirst());
					// A null context means the two patterns cannot be merged.
					if(fc != null) {
						Set<Transaction> tx = new HashSet<>(entry1.getSecond());
						tx.addAll(entry2.getSecond());
						
						result.add(PairValue.of(fc, tx));
						i.remove();
						continue outer;
					}
				}
				result.add(entry1);
			}
			
			result.addAll(reducing);
			
			return result;
		}
	}

	private static final Comparator<Transaction> GROUP_NUMBER = 
			new Comparator<Transaction>() {
				@Override
				public int compare(Transaction o1, Transaction o2) {
					return Integer.compare(o1.getItem().getGroup(), o2.getItem().getGroup());
				}};

	private final ResultCallback service;
	private final Collection<Transaction> transactions;
	private final MessageFieldNodeMerger merger;
	
	/**
	 * Builds a separate list of (group, messages at itemIndex) pairs, leaving out groups where no
	 * transaction is that long, so execute can remove and add map entries while iterating it.
	 */
	private static <T extends Iterable<? extends Transaction>> Iterable<PairValue<T, List<PairValue<RecordingStudioWizardItem, Transaction>>>> getMessagesFromTransactionsAtIndex(Collection<T> transactionGroups, int itemIndex) {
		Collection<PairValue<T, List<PairValue<RecordingStudioWizardItem, Transaction>>>> messagePatterns = new ArrayList<>(transactionGroups.size());
		for (T transactionGroup : transactionGroups) {
			List<PairValue<RecordingStudioWizardItem, Transaction>> messages = getMessagesFromTransactionsAtIndex_helper(transactionGroup, itemIndex);
			
			if (messages.size() > 0) {
				messagePatterns.add(PairValue.of(transactionGroup, messages));
			}
		}
		return messagePatterns;
	}

	private static List<PairValue<RecordingStudioWizardItem, Transaction>> getMessagesFromTransactionsAtIndex_helper(Iterable<? extends Transaction> transactions, int itemIndex) {
		List<PairValue<RecordingStudioWizardItem, Transaction>> messages = new ArrayList<>();
		for (Transaction transaction : transactions) {
			List<RecordingStudioWizardItem> items = transaction.getItems();
			if (itemIndex<items.size()) {
				messages.add(PairValue.of(items.get(itemIndex), transaction));
			}
		}
		return messages;
	}

	/**
	 * The result has at least one entry whenever entry is non-empty.
	 */
	private static List<PairValue<MessageFieldNodePattern, Set<Transaction>>> mergeMessages(MessageFieldNodeMerger merger, List<PairValue<RecordingStudioWizardItem, Transaction>> entry) {
		List<PairValue<MessageFieldNodeMerger.PatternContext, Set<Transaction>>> list = ForkJoinPools.commonPool().invoke(new Sum(merger, entry, 0, entry.size()));
		
		Function<MessageFieldNodeMerger.PatternContext, MessageFieldNodePattern> contextToPattern = 
				new Function<MessageFieldNodeMerger.PatternContext, MessageFieldNodePattern>() {
					@Override
					public MessageFieldNodePattern apply(MessageFieldNodeMerger.PatternContext ctx) {
						return ctx.getPattern();
					}};

		Function<PairValue<MessageFieldNodeMerger.PatternContext, Set<Transaction>>, PairValue<MessageFieldNodePattern, Set<Transaction>>> entryToPatternEntry = 
				new Function<PairValue<MessageFieldNodeMerger.PatternContext, Set<Transaction>>, PairValue<MessageFieldNodePattern, Set<Transaction>>>() {
					@Override
					public PairValue<MessageFieldNodePattern, Set<Transaction>> apply(PairValue<MessageFieldNodeMerger.PatternContext, Set<Transaction>> entry) {
						return PairValue.transformFirst(entry, contextToPattern);
					}};
		// Lists.transform returns a lazy view, so getPattern runs again each time an element is
		// read.
		return Lists.transform(list, entryToPatternEntry);
	}

	public TransactionMerger(Collection<Transaction> transactions, ResultCallback service) {
		this.transactions = transactions;
		this.service = service;
		// Created once and reused for every position and group.
		this.merger = new MessageFieldNodeMerger(service.isInputRequired(), false);
	}
	
	public void execute() {
		if (transactions.isEmpty()) {
			return;
		}

		// Keys are compared by identity, so a group is found only through the exact Set object
		// stored as key, which is the one getMessagesFromTransactionsAtIndex hands back.
		Map<Set<Transaction>,List<MessageFieldNodePattern>> result = new IdentityHashMap<>();
		result.put(new HashSet<>(transactions), new ArrayList<MessageFieldNodePattern>());
		// If every transaction has no items, maxItems is 0, the loop is skipped and the single
		// group is reported with an empty list.
		int maxItems = getMaxItems(transactions);
		// loop from the back of the list of transactions (the last message), and move forwards...
		for (int index=maxItems-1; index>=0; index--) {
			Iterable<PairValue<Set<Transaction>, List<PairValue<RecordingStudioWizardItem, Transaction>>>> groupMessages = getMessagesFromTransactionsAtIndex(result.keySet(), index);
			
			for (PairValue<Set<Transaction>, List<PairValue<RecordingStudioWizardItem, Transaction>>> entry : groupMessages) {
				List<PairValue<MessageFieldNodePattern, Set<Transaction>>> messagePatterns = mergeMessages(merger, entry.getSecond());

				if (messagePatterns.size() == 1) {
					// all messages of the group share a single pattern
					result.get(entry.getFirst()).add(messagePatterns.get(0).getFirst());

				} else {
					// The group is replaced by one subgroup per pattern, each starting from a copy
					// of the previous patterns.
					List<MessageFieldNodePattern> template = result.remove(entry.getFirst());
					// Transactions of the group that have no item at this index keep the template.
					Set<Transaction> rest = new HashSet<>(entry.getFirst());

					// The first subgroup reuses the template's pattern objects, since the removed
					// group no longer needs them; every later subgroup gets clones so no two
					// groups share a pattern object.
					boolean cloneRequired = false;
					for (PairValue<MessageFieldNodePattern, Set<Transaction>> p : messagePatterns) {
						List<MessageFieldNodePattern> pattern = new ArrayList<>(template);
						if (cloneRequired) {
							ListIterator<MessageFieldNodePattern> i = pattern.listIterator();
							while (i.hasNext()) {
								i.set(i.next().clone());
							}
						} else {
							cloneRequired = true;
						}
						// Adding at the end keeps each list ordered from the last position to the
						// first.
						pattern.add(p.getFirst());
						
						result.put(new HashSet<>(p.getSecond()), pattern);
						rest.removeAll(p.getSecond());
					}
					// The first subgroup has already taken the original pattern objects, so this
					// remaining group always gets clones.
					if (!rest.isEmpty()) {
						List<MessageFieldNodePattern> pattern = new ArrayList<>(template);
						ListIterator<MessageFieldNodePattern> i = pattern.listIterator();
						while (i.hasNext()) {
							i.set(i.next().clone());
						}
						result.put(rest, pattern);
					}
				}
			}
		}

		// Reorders the groups with the group-number comparator before they are reported.
		result = Transaction.sorted(result, GROUP_NUMBER);

		for (Map.Entry<Set<Transaction>, List<MessageFieldNodePattern>> entry : result.entrySet()) {
			// Lists.reverse turns the back-to-front list into position order, index 0 first.
			service.visitTransactionPattern(entry.getKey(), Lists.reverse(entry.getValue()));
		}
	}

	/**
	 * Returns the largest item count, or 0 when there are no items at all.
	 */
	private int getMaxItems(Collection<Transaction> transactions) {
		int max = 0;
		for (Transaction t : transactions) {
			max = Math.max(max, t.getItems().size());
		}
		return max;
	}
}
