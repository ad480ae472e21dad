package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem.MonitorData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each constant splits a collection of wizard items into groups. Every returned inner list holds
 * at least one item.
 */
public enum ItemGroupers {
	/**
	 * Grouper that separates {@link RecordingStudioWizardItem}s into their associated {@link MonitorData}.
	 * Note that the {@link Iterable#iterator()}s of each returned list will probably not be ordered.
	 */
	BY_MONITOR_DATA {
		@Override
		public List<List<RecordingStudioWizardItem>> group(final Collection<RecordingStudioWizardItem> itemsToGroup) {
			// One list per distinct MonitorData, as judged by its equals and hashCode. Items keep
			// their input order within a list, but the lists come out in hash map order.
			final Map<MonitorData, List<RecordingStudioWizardItem>> groups = new HashMap<MonitorData, List<RecordingStudioWizardItem>>(itemsToGroup.size());
			for (final RecordingStudioWizardItem item : itemsToGroup) {
				final MonitorData monitorData = item.getMonitorData();
				List<RecordingStudioWizardItem> group = groups.get(monitorData);
				if (group == null) {
					group = new ArrayList<RecordingStudioWizardItem>();
					groups.put(monitorData, group);
				}
				group.add(item);
			}
			// Copying the values gives the caller a list that is independent of the map.
			return new ArrayList<List<RecordingStudioWizardItem>>(groups.values());
		}
	},
	/**
	 * Grouper that separates {@link RecordingStudioWizardItem}s by their {@link RecordingStudioWizardItem#getGroup()}.
	 * Note that the {@link Iterable#iterator()}s of each returned list will probably not be ordered.
	 */
	BY_GROUP_NUMBER {
		@Override
		public List<List<RecordingStudioWizardItem>> group(final Collection<RecordingStudioWizardItem> itemsToGroup) {
			final Map<Integer, List<RecordingStudioWizardItem>> groupNumberToItems = new HashMap<Integer, List<RecordingStudioWizardItem>>();
			for (final RecordingStudioWizardItem item : itemsToGroup) {
				// The group number is boxed as the map key, so items with equal numbers share one
				// list.
				List<RecordingStudioWizardItem> group = groupNumberToItems.get(item.getGroup());
				if (group == null) {
					group = new ArrayList<RecordingStudioWizardItem>();
					groupNumberToItems.put(item.getGroup(), group);
				}
				group.add(item);
			}
			final List<List<RecordingStudioWizardItem>> ret = new ArrayList<List<RecordingStudioWizardItem>>(groupNumberToItems.values());
			// Sorts the lists by ascending group number. Every list has at least one item, so the
			// comparator always finds a first item.
			Collections.sort(ret, new GroupNumberComparator(this));
			return ret;
		}
	};

	/**
	 * @param itemsToGroup the items to be grouped.
	 * @return a new collection of groups of {@link RecordingStudioWizardItem}.
	 */
	public abstract List<List<RecordingStudioWizardItem>> group(Collection<RecordingStudioWizardItem> itemsToGroup);
}
