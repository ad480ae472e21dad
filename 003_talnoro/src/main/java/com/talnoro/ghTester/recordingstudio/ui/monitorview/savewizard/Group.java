/*
 * Holds a mutable set of wizard items together with a group type and, optionally, key criteria.
 * Members are kept in a HashSet, so adding an item equal to an existing member keeps a single
 * entry. Setting key criteria switches the type to KEY, and key matching fails whenever no
 * criteria have been set.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.fieldtype.FieldType;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a group of items
 */
class Group {

    private final Set<RecordingStudioWizardItem> members;
    private GroupType type = GroupType.DEFAULT;
    private KeyCriteria criteria;

    public Group(GroupType type) {
        members = new HashSet<RecordingStudioWizardItem>();
        this.type = type;
    }

    public void addMember(RecordingStudioWizardItem item) {
        members.add(item);
    }

    /**
     * Returns a read-only view, so later addMember and removeMember calls show through it, but
     * callers cannot change it.
     */
    public Set<RecordingStudioWizardItem> getMembers() {
        return Collections.unmodifiableSet(members);
    }

    public boolean removeMember(RecordingStudioWizardItem item) {
        return members.remove(item);
    }

    public boolean hasNoMembers() {
        return members.isEmpty();
    }

    /**
     * Returns false when no criteria have been set, so a group without criteria matches no
     * candidate keys.
     */
    public boolean passesKeyCriteria(Map<FieldType, List<String>> candidateKeys) {
        if (criteria == null) {
            return false;
        } else {
            return criteria.passes(candidateKeys);
        }
    }

    /**
     * Marks the group as KEY whatever its earlier type, even when criteria is null; in that case
     * passesKeyCriteria still returns false.
     */
    public void setKeyCriteria(KeyCriteria criteria) {
        this.criteria = criteria;
        this.type = GroupType.KEY;
    }

    public GroupType getGroupType() {
        return type;
    }

    @Override
    public String toString() {
        // Writes one line per member, in HashSet iteration order, which is unspecified.
        StringBuilder sb = new StringBuilder();
        sb.append("Group\n");
        for (RecordingStudioWizardItem item : members) {
            sb.append(item);
            sb.append("\n");
        }
        return sb.toString();
    }
}
