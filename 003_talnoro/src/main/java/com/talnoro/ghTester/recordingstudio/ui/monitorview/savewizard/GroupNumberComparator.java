package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.utils.Iterables;

import java.util.Comparator;
import java.util.List;

/**
 * Compares groups of {@link RecordingStudioWizardItem}s by their group number. Should never be constructed except by an
 * {@link ItemGroupers}.
 */
class GroupNumberComparator implements Comparator<List<RecordingStudioWizardItem>> {

	final ItemGroupers owner;

	GroupNumberComparator(ItemGroupers owner) {
		this.owner = owner;
	}

	@Override
	public int compare(final List<RecordingStudioWizardItem> o1, final List<RecordingStudioWizardItem> o2) {
		// Every list holds items of a single group number, so its first item stands for the whole
		// list. Ascending order puts group 2 before group 5, since 2 - 5 = -3.
		return Iterables.getFirst(o1).getGroup() - Iterables.getFirst(o2).getGroup();
	}
}
