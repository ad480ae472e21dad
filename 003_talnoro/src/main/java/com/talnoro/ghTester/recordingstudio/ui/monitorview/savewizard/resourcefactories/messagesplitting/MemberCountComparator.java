/*
 * Sorts iterables of Members by their total group-number count, largest first.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.messagesplitting;

import java.util.Comparator;

enum MemberCountComparator implements Comparator<Iterable<? extends Members>> {
	DESCENDING {

		@Override
		public int compare(Iterable<? extends Members> o1, Iterable<? extends Members> o2) {
			return memberCount(o2) - memberCount(o1);
		}

	};

	private static int memberCount(Iterable<? extends Members> ms) {
		int total = 0;
		for (Members m : ms) {
			// Sizes are summed, not merged, so a group number present in two Members counts twice.
			total += m.getGroupNumbers().size();
		}
		return total;
	}

}
