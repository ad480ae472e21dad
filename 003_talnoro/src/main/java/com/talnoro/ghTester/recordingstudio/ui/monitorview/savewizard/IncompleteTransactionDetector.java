package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.ghTester.gui.LinkedAction;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.tests.actions.model.ActionDefinitionRegistry;
import com.talnoro.wizard.WizardContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Compares the selected groups of events with the groups of all events. It finds selected groups
 * of exactly one event, which it treats as incomplete transactions, and the full groups that could
 * complete them.
 */
public class IncompleteTransactionDetector {

    private final List<List<RecordingStudioEvent>> selectedGroups;
    private final List<List<RecordingStudioEvent>> allGroups;

    public List<List<RecordingStudioEvent>> getSelectedGroups() {
        return this.selectedGroups;
    }

    /**
     * Full groups from allGroups that have more than one event and contain a selected event.
     */
    private final Set<List<RecordingStudioEvent>> additionGroupings = new HashSet<>();
    /**
     * Selected groups of exactly one event. Set membership uses List.equals, so equal lists
     * collapse into one entry.
     */
    private final Set<List<RecordingStudioEvent>> selectedGroupsOfSizeOne = new HashSet<>();
    private boolean hasUnlinkedMessages;

    /**
     *
     * @param selectedEvents  The RecordingStudioEvents which have been selected for saving
     * @param allEvents  The group structure of all RecordingStudioEvents
     */
    public IncompleteTransactionDetector(final List<List<RecordingStudioEvent>> selectedEvents,
                                         final List<List<RecordingStudioEvent>> allEvents) {

        this.selectedGroups = selectedEvents;
        this.allGroups = allEvents;

        for (final List<RecordingStudioEvent> selectedGroup : this.selectedGroups) {

            if(selectedGroup.size() == 1){
                this.selectedGroupsOfSizeOne.add(selectedGroup);

            }
            //If we have selected everything there can't be any automatic groupings
            if(countEvents(this.selectedGroups) != countEvents(this.allGroups)){

                for (final RecordingStudioEvent selectedEvent : selectedGroup) {
                    // findGroup returns null when no group holds the event, and size() then
                    // throws. Every selected event's original event must therefore appear in
                    // allGroups.
                    final List<RecordingStudioEvent> group  = findGroup(this.allGroups, selectedEvent);
                    if (group.size() > 1) {
                        //If we get to add the group to additionGroups then we can break
                        if(this.additionGroupings.add(group)){
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sum of group sizes; an event that is in several groups is counted once per group.
     */
    private int countEvents(final List<List<RecordingStudioEvent>> groups) {
        int count = 0;
        for (final List<RecordingStudioEvent> group : groups) {
            count+= group.size();
        }
        return count;
    }

    /**
     * Returns the group that has the selectedEvent as a member, or null if
     * groupedEvents contains no such group.
     *
     * @param groupedEvents
     *            The groupings of all events from which the selected event was
     *            chosen.
     * @param selectedEvent
     *            The event selected by the user
     */
    protected final List<RecordingStudioEvent> findGroup(final List<List<RecordingStudioEvent>> groupedEvents,
            final RecordingStudioEvent selectedEvent) {
        for (final List<RecordingStudioEvent> group : groupedEvents) {
            // As some events are decorated events we must unpack them
            if (group.contains(selectedEvent.getOriginalEvent())) {
                return group;
            }
        }

        return null;
    }

    /**
     *
     * @return The set of all groupings which should be added to the user
     *         selection
     */
    public Set<List<RecordingStudioEvent>> getAdditionGroupings() {
        return this.additionGroupings;
    }

    /**
     *
     * @return The set of all groupings which should be removed from the user
     *         selection
     */
    public Set<List<RecordingStudioEvent>> getGroupingsForRemoval() {
        // Returns the live set, not a copy.
        return this.selectedGroupsOfSizeOne;
    }

    /**
     *
     * @return Returns true if exists any incomplete groupings
     */
    public boolean hasIncompleteTransactions() {

        // An empty selection gives false.
        for (final List<RecordingStudioEvent> selectedGroup : this.selectedGroups) {
            if(selectedGroup.size() == 1){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only if every incomplete transaction can be automatically fixed
     * by selecting additional events to inclusion
     */
    public boolean canFixAllIncompleteTransactions() {
        for(final List<RecordingStudioEvent> group : this.selectedGroupsOfSizeOne){
            final RecordingStudioEvent recordingStudioEvent = group.get(0);

            // The event's full group must exist, or the loop over its events throws.
            final List<RecordingStudioEvent> groupFromAllEvents   = findGroup(this.allGroups,recordingStudioEvent );

            if(!containsEventOtherThan(groupFromAllEvents,recordingStudioEvent)){
                return false;
            }
        }
        return true;
    }

    /**
     *
     * @param events
     * @param selectedEvent
     * @return  Returns true if events contains an event which is not the
     *          selectedEvent
     */
    private boolean containsEventOtherThan(final List<RecordingStudioEvent> events,
                                                  final RecordingStudioEvent selectedEvent) {
        for (final RecordingStudioEvent event : events) {
            // As some events may be decorated events we must unpack them
            if (!event.equals(selectedEvent.getOriginalEvent())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false if we are saving a type of event which should be linked
     * together and is left in an incomplete transaction.
     *
     * @param context
     */
    public boolean isSelectionLegal(final WizardContext context) {
        //First we need to get the type of the transport to see if saving unlinked messages is ok.

        final ResourceType resource = (ResourceType) context.getAttribute("resource.type");
        // Requires the "resource.type" attribute; a null value throws. A single-event group is
        // illegal only when its action type implements LinkedAction.
        if(resource.supportsUnlinked()){
            return true;
        }


        final List<List<RecordingStudioEvent>> selectedEvents = this.selectedGroups;
        final Set<String>                      linkedActionTypes = ActionDefinitionRegistry.getInstance().
                                                                         getActionDefinitionTypesThatImplement(
                                                                         (Project) context.getAttribute("project"),LinkedAction.class);

        for (final List<RecordingStudioEvent> selectedGroup : selectedEvents) {
            if(selectedGroup.size() ==1){
                final RecordingStudioEvent event = selectedGroup.get(0);
                if(linkedActionTypes.contains(event.getGHTesterActionType())){
                    return false;
                }
            }
        }
        return true;
    }

    public boolean legalEventsLeftAfterRemoval(final WizardContext wizardContext) {
        // An empty selection also returns false here, because containsAll of an empty list is
        // true.
        if(this.selectedGroupsOfSizeOne.containsAll(this.selectedGroups)){
            return false;
        }
        //Produce a list of selected groups minus those we want to remove
        final List<List<RecordingStudioEvent>> tempSet = new ArrayList<>(this.selectedGroups);

        tempSet.removeAll(this.selectedGroupsOfSizeOne);

        //Create a tempDetector to check if the user removing these options would be an invalid selection.
        final IncompleteTransactionDetector tempDetector = new IncompleteTransactionDetector(tempSet,this.allGroups);
        return tempDetector.isSelectionLegal(wizardContext);
    }

    /*
     * Removes all the unwanted groups from the user selection.
     */
    public List<RecordingStudioEvent> createNewRemovalSelection() {
        final  Set<List<RecordingStudioEvent>> toRemove = getGroupingsForRemoval();

        // Events keep the order of the selected groups.
        final List<RecordingStudioEvent> newSelection = new ArrayList<>();
        for (final List<RecordingStudioEvent> group : getSelectedGroups()) {
            if(!toRemove.contains(group)){
                newSelection.addAll(group);
            }
        }
        return newSelection;
    }

    /*
     * Adds all the required groups to the user selection.
     */
    public Collection<RecordingStudioEvent> createNewAdditionSelection() {

        final Set<List<RecordingStudioEvent>> toAdd = getAdditionGroupings();

        // Order follows the iteration order of the HashSet.
        final Collection<RecordingStudioEvent> newSelection = new ArrayList<>();
        for(final List<RecordingStudioEvent> group : toAdd){
            if(!newSelection.contains(group)){
                newSelection.addAll(group);
            }
        }
        return newSelection;
    }

    /**
     * Held for callers; no logic in this class reads it.
     */
    public boolean getHasUnlinkedMessages() {
        return this.hasUnlinkedMessages;
    }

    public void setHasUnlinkedMessages(final boolean hasUnlinkedMessages) {
        this.hasUnlinkedMessages = hasUnlinkedMessages;
    }

}
