/*
 * Keeps a numbered set of groups for save-wizard items in a TreeMap from group number to Group,
 * and keeps each item's own group number in step with its Group membership. Construction first
 * builds DEFAULT groups from the numbers the items already carry. It then moves each non-user item
 * whose message header or body yields field-type values into the first group whose key criteria
 * accept them, or else into a new KEY group. User actions later create or dissolve USER groups,
 * and groupByFieldType, createUserGroup and sortGroups renumber the groups to 1..n afterwards.
 * groupByFieldType needs every item's number to map to a group, so the default grouping must run
 * before it.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.fieldtype.FieldType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.fieldtype.FieldTypeStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;

final class GroupingController {

    /**
     * Ordered by group number, so iteration and renumbering follow ascending numbers;
     * renumberGroups replaces this map with a new one rather than editing it.
     */
    private Map<Integer, Group> groups;
    private final FieldTypeStore store;

    public GroupingController(final FieldTypeStore store,
            final Collection<RecordingStudioWizardItem> items, final IProgressMonitor pm) {
        this.store = store;
        groups = new TreeMap<>();
        // Default grouping must come first, because groupByFieldType looks up each item's current
        // group and reads its type.
        applyDefaultGrouping(items);
        groupByFieldType(items, pm);
    }

    public void createUserGroup(final Collection<RecordingStudioWizardItem> itemsToGroup) {
        // Every item is detached before a number is chosen, so groups emptied by this move are
        // deleted and their numbers become free to choose.
        for (final RecordingStudioWizardItem item : itemsToGroup) {
            removeItemFromGroup(item);
        }
        // Computed once, so the whole selection shares one new USER group: getOrCreateGroup
        // creates it for the first item and returns it for the rest.
        final int groupNo = getLowestGroupIndex();
        for (final RecordingStudioWizardItem item : itemsToGroup) {
            final Group group = getOrCreateGroup(groupNo, GroupType.USER);
            addItemToGroup(item, group, groupNo);
        }
        // Closes the gaps left by removed groups in the old ascending order, e.g. numbers {1,3,4}
        // become {1,2,3}.
        renumberGroups(groups.values());
    }

    public void ungroupUserGroup(final Collection<RecordingStudioWizardItem> itemsToUngroup) {
        for (final RecordingStudioWizardItem item : itemsToUngroup) {
            removeItemFromGroup(item);
        }
        for (final RecordingStudioWizardItem item : itemsToUngroup) {
            // The free number is recomputed for each item, so every ungrouped item gets its own
            // DEFAULT group; no renumbering follows here.
            final int groupNo = getLowestGroupIndex();
            final Group group = getOrCreateGroup(groupNo, GroupType.DEFAULT);
            addItemToGroup(item, group, groupNo);
        }
    }

    /**
     * Keeps the user groups, drops all other groups and reapplies the default grouping
     */
    public void reset(final List<RecordingStudioWizardItem> items,
            final IProgressMonitor pm,
            final Project project) {
        pm.beginTask("", 1);
        // Items outside user groups are passed to setGroups together with a test that tells which
        // group numbers belong to user groups.
        RecordingStudioWizardUtils.setGroups(items.stream().filter(item -> {
            final Group group = groups.get(item.getGroup());
            return group != null && group.getGroupType() != GroupType.USER;
        }).collect(Collectors.toList()),
                project,
                t -> {
                    final Group group = groups.get(t);
                    return (group != null && group.getGroupType() == GroupType.USER);
                });
        groups.values().removeIf(value -> value.getGroupType() != GroupType.USER);
        // Items still in a user group find their kept group under their number, because
        // getOrCreateGroup only creates a group when the number is absent; no field-type grouping
        // or renumbering is done here.
        applyDefaultGrouping(items);
        pm.worked(1);
    }

    public void groupByFieldType(final Collection<RecordingStudioWizardItem> items, final IProgressMonitor monitor) {
        monitor.beginTask("", items.size());
        try {
            final boolean hasFieldTypes = !store.isEmpty();
            for (final RecordingStudioWizardItem item : items) {
                // Assumes every item's number maps to a group; a number with no group would throw
                // here.
                if (groups.get(item.getGroup()).getGroupType() == GroupType.USER) {
                    // don't regroup in the case of user groups
                    monitor.worked(1);
                    continue;
                }
                // With an empty store no item is regrouped, but the groups are still renumbered
                // below.
                if (hasFieldTypes) {
                    Map<FieldType, List<String>> fieldTypesToValues;
                    if (!(fieldTypesToValues = getFieldsForMessage(item)).isEmpty()) {
                        // The item is removed before a new number is picked, so its old group, if
                        // now empty, frees that number for reuse.
                        removeItemFromGroup(item);
                        if (!addToMatchingGroup(item, fieldTypesToValues)) {
                            final int groupNo = getLowestGroupIndex();
                            final Group group = getOrCreateGroup(groupNo, GroupType.KEY);
                            addItemToGroup(item, group, groupNo);
                            // The new KEY group's criteria come from this item's own field values,
                            // so later items whose values are accepted join it through
                            // addToMatchingGroup.
                            group.setKeyCriteria(new KeyCriteria(fieldTypesToValues));
                        }
                    }
                }
                monitor.worked(1);
            }
            renumberGroups(groups.values());
        } finally {
            // done is called even when regrouping throws.
            monitor.done();
        }
    }

    /**
     * Scans groups in ascending number and adds the item to the first one whose passesKeyCriteria
     * accepts the values; returns false, leaving the item where it is, when none does.
     */
    public boolean addToMatchingGroup(final RecordingStudioWizardItem item,
            final Map<FieldType, List<String>> fieldTypesToValues) {
        boolean foundGroup = false;
        for (final Map.Entry<Integer, Group> e : groups.entrySet()) {
            final Integer index = e.getKey();
            final Group group = e.getValue();
            if (group.passesKeyCriteria(fieldTypesToValues)) {
                addItemToGroup(item, group, index);
                foundGroup = true;
                break;
            }
        }
        return foundGroup;
    }

    private void applyDefaultGrouping(final Collection<RecordingStudioWizardItem> items) {
        for (final RecordingStudioWizardItem item : items) {
            final Group group = getOrCreateGroup(item.getGroup(), GroupType.DEFAULT);
            addItemToGroup(item, group, item.getGroup());
        }
    }

    /**
     * Merges the field-type values found in the message header and then in its body; e.g. header
     * {A:[x]} and body {A:[y], B:[z]} give {A:[x, y], B:[z]}. The cast assumes the item's message
     * is an Envelope of MessageFieldNode.
     */
    private Map<FieldType, List<String>> getFieldsForMessage(final RecordingStudioWizardItem item) {
        @SuppressWarnings("unchecked")
        final Envelope<MessageFieldNode> message = (Envelope<MessageFieldNode>) item.getMessage();
        final Map<FieldType, List<String>> ret = new HashMap<>();
        mergeMaps(store.getFieldTypesForMessage(message.getHeader()), ret);
        mergeMaps(store.getFieldTypesForMessage(message.getBody()), ret);
        return ret;
    }

    /**
     * Appends each list from 'from' onto a list owned by 'into', creating that list the first time
     * a field type appears, so the result holds new ArrayLists.
     */
    private void mergeMaps(final Map<FieldType, List<String>> from, final Map<FieldType, List<String>> into) {
        for (final Map.Entry<FieldType, List<String>> entry : from.entrySet()) {
            final FieldType ft = entry.getKey();
            final List<String> values = entry.getValue();
            List<String> im = into.get(ft);
            if (im == null) {
                im = new ArrayList<>();
                into.put(ft, im);
            }
            im.addAll(values);
        }
    }

    private int getLowestGroupIndex() {
        int baseInt = 1;
        // Group numbers are looked for from base 1 among the numbers already in use.
        return RecordingStudioWizardUtils.getLowestUnusedInt(groups.keySet(), baseInt);
    }

    /**
     * Unlinks the item from its group and sets its number to 0; a group left with no members is
     * deleted. Does nothing when the item's number has no group.
     */
    private void removeItemFromGroup(final RecordingStudioWizardItem item) {
        final int currentGroup = item.getGroup();
        final Group group = groups.get(currentGroup);
        if (group != null) {
            group.removeMember(item);
            item.setGroup(0);
            if (group.hasNoMembers()) {
                groups.remove(currentGroup);
            }
        }
    }

    /**
     * Keeps both sides in step, so the group lists the item and the item stores the number;
     * callers must pass the number under which the group is stored.
     */
    private void addItemToGroup(final RecordingStudioWizardItem item, final Group group, final int groupIndex) {
        group.addMember(item);
        item.setGroup(groupIndex);
    }

    /**
     * The type only applies when the number is absent; an existing group keeps its own type.
     */
    private Group getOrCreateGroup(final int groupIndex, final GroupType type) {
        Group group = groups.get(groupIndex);
        if (group == null) {
            group = new Group(type);
            groups.put(groupIndex, group);
        }
        return group;
    }

    /**
     * Sorts a copy of the groups and renumbers them in that order, so the comparator decides which
     * group becomes 1, 2 and so on.
     */
    public void sortGroups(final Comparator<Group> groupComparator) {
        final List<Group> groupList = new ArrayList<>(groups.values());
        Collections.sort(groupList, groupComparator);
        renumberGroups(groupList);
    }

    /**
     * Numbers the groups 1..n in the collection's iteration order and rewrites every member's
     * group number to match; e.g. groups keyed 2, 5 and 9 become 1, 2 and 3.
     */
    private void renumberGroups(final Collection<Group> groupList) {
        final TreeMap<Integer, Group> newGroups = new TreeMap<>();
        int groupNum = 1;
        for (final Group group : groupList) {
            newGroups.put(groupNum, group);
            for (final RecordingStudioWizardItem item : group.getMembers()) {
                item.setGroup(groupNum);
            }
            groupNum++;
        }
        groups = newGroups;
    }

    /**
     * Orders groups by the smallest event index among their members; a group with indices 7 and 3
     * (lowest 3) sorts before a group with index 5.
     */
    public static final Comparator<Group> EVENT_INDEX_ORDER = new Comparator<Group>() {
        @Override
        public int compare(final Group o1, final Group o2) {
            return getLowestIndex(o1) - getLowestIndex(o2);
        }

        private int getLowestIndex(final Group group) {
            // -1 marks that no member has been seen yet, so the first member always sets the
            // index; an empty group yields -1 and sorts first.
            int index = -1;
            for (final RecordingStudioWizardItem item : group.getMembers()) {
                if (index > item.getIndex() || index == -1) {
                    index = item.getIndex();
                }
            }
            return index;
        }
    };
}
