/*
 * Builds the node states that the comparison view uses to decide which tree nodes to colour for
 * each kind of difference, and which navigation actions step between them. Each state extends
 * AbstractComparatorNodeState and supplies four things: a side-specific match test, next and
 * previous action types, an index from ComparatorStatistics, and header and body totals read from
 * the shared ComparatorComponentModel. getAllStates returns fresh modified, added, removed and
 * ignored states. getState maps one colour preference to a fresh state, including a grey total
 * state. Ignored matching also covers nodes present on only one side that are not flagged as added
 * or removed.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.ghTester.gui.messagecomparison.MergedMessageNodeState.Present;
import com.talnoro.ghTester.gui.messagecomparison.MessageComparatorTreeTable.Side;
import com.talnoro.ghTester.gui.workspace.preferences.ComparatorColourPreference;
import com.talnoro.node.NodeActionType;

import java.awt.Color;

/**
 * Creates the node states used by the comparison component
 *
 */
public class ComparatorNodeStateFactory {

    /**
     * Shared by every state this factory creates; the total state reads it through the enclosing
     * instance rather than through getModel().
     */
    private final ComparatorComponentModel model;

    ComparatorNodeStateFactory(ComparatorComponentModel model) {
        // Rejecting null here means every state built by this factory is handed a non-null model.
        if(model == null){
            throw new IllegalArgumentException("model cannot be null");
        }
        this.model = model;
    }

    /**
     * Each call builds four new instances. The total state is not in this array and can only be
     * obtained through getState.
     */
    public ComparatorNodeState[] getAllStates(){
        return new ComparatorNodeState[]{new ModifiedState(model), new AddedState(model),
                new RemovedState(model), new IgnoredState(model)};
    }

    public ComparatorNodeState getState(ComparatorColourPreference type){
        // Switching on a null preference throws NullPointerException, and any constant not listed
        // below yields null.
        switch (type) {
            case MODIFIED_PREFERENCE:
                return new ModifiedState(model);
            case ADDED_PREFERENCE:
                return new AddedState(model);
            case REMOVED_PREFERENCE:
                return new RemovedState(model);
            case IGNORED_PREFERENCE:
                return new IgnoredState(model);
            case TOTAL_PREFERENCE:
                // Needs no model argument because the inner class captures this factory's model.
                return new TotalComparisonState();
            default:
                return null;
        }
    }

    private static class ModifiedState extends AbstractComparatorNodeState{

        private ModifiedState(ComparatorComponentModel model) {
            super(ComparatorColourPreference.MODIFIED_PREFERENCE, model);
        }

        @Override
        public boolean appliesToNode(MergedMessageNode messageNode, Side messageType) {

            // A modified node matches only when drawn in the RIGHT tree; the same node in the LEFT
            // tree gives false, so only one side is coloured.
            if (messageNode.getState().isModified() && messageType == Side.RIGHT) {
                return true;
            }
            return false;
        }

        @Override
        public NodeActionType getNextActionType(){
            return NodeActionType.MOVE_TO_NEXT_MODIFIED_DIFF;
        }
        @Override
        public NodeActionType getPreviousActionType(){
            return NodeActionType.MOVE_TO_PREVIOUS_MODIFIED_DIFF;
        }
        @Override
        protected int calculateIndex(ComparatorStatistics statistics, MergedMessageNode node) {
            return statistics.calculateModifiedIndex(node);
        }
        @Override
        protected int getHeaderDifferenceTotal() {
            // Header and body totals come from separate statistics objects, so each part of the
            // message is counted on its own.
            return getModel().getComparisonModels().getHeaderModel().getComparatorStatistics().getModifiedTotal();
        }
        @Override
        protected int getBodyDifferenceTotal() {
            return getModel().getComparisonModels().getBodyModel().getComparatorStatistics().getModifiedTotal();
        }

    }

    /**
     * Removed differences are matched only in the left tree, mirroring added ones, which are
     * matched only on the right.
     */
    private static class RemovedState extends AbstractComparatorNodeState {

        public RemovedState(ComparatorComponentModel model) {
            super(ComparatorColourPreference.REMOVED_PREFERENCE, model);
        }

        @Override
        public boolean appliesToNode(MergedMessageNode messageNode, Side messageType) {
            // For example, a node whose state reports isRemoved matches for Side.LEFT and not for
            // Side.RIGHT.
            if (messageNode.getState().isRemoved() && messageType == Side.LEFT) {
                return true;
            }
            return false;
        }
        @Override
        public NodeActionType getNextActionType(){
            return NodeActionType.MOVE_TO_NEXT_REMOVED_DIFF;
        }
        @Override
        public NodeActionType getPreviousActionType(){
            return NodeActionType.MOVE_TO_PREVIOUS_REMOVED_DIFF;
        }
        @Override
        protected int calculateIndex(ComparatorStatistics statistics, MergedMessageNode node) {
            return statistics.calculateRemovedIndex(node);
        }
        @Override
        protected int getHeaderDifferenceTotal() {
            return getModel().getComparisonModels().getHeaderModel().getComparatorStatistics().getRemovedTotal();
        }
        @Override
        protected int getBodyDifferenceTotal() {
            return getModel().getComparisonModels().getBodyModel().getComparatorStatistics().getRemovedTotal();
        }
    }

    private static class IgnoredState extends AbstractComparatorNodeState {

        /**
         * Both helpers are built once per IgnoredState, and each builds its own AddedState or
         * RemovedState to exclude nodes already coloured as added or removed.
         */
        private final IgnoreAdditionalInReceievedState ignoreAddedInActualMsgState;
        private final IgnoreMissingInReceivedState ignoreMissingInActualMsgState;

        public IgnoredState(ComparatorComponentModel model) {
            super(ComparatorColourPreference.IGNORED_PREFERENCE, model);
            this.ignoreAddedInActualMsgState = new IgnoreAdditionalInReceievedState(model);
            this.ignoreMissingInActualMsgState = new IgnoreMissingInReceivedState(model);
        }

        @Override
        public boolean appliesToNode(MergedMessageNode messageNode, Side messageType) {
            MergedMessageNodeState state = messageNode.getState();
            boolean isLeftTree = messageType == Side.LEFT;

            // Every branch requires the left tree, so an ignored state never matches on the right.
            // A node with link state RIGHT_ONLY that is not flagged as added still matches here,
            // on the left side.
            if (isLeftTree &&
                    (  // colour the left node if it is ignored
                            state.isIgnored()
                            // or if its on the right and it would be ignored on the left - added
                    || ignoreAddedInActualMsgState.appliesToNode(messageNode)
                            // or if its on the right and it would be ignored on the left - removed
                    || ignoreMissingInActualMsgState.appliesToNode(messageNode)
                    )) {
                return true;
            }
            return false;
        }
        @Override
        public NodeActionType getNextActionType(){
            return NodeActionType.MOVE_TO_NEXT_IGNORED_DIFF;
        }
        @Override
        public NodeActionType getPreviousActionType(){
            return NodeActionType.MOVE_TO_PREVIOUS_IGNORED_DIFF;
        }
        @Override
        protected int calculateIndex(ComparatorStatistics statistics, MergedMessageNode node) {
            return statistics.calculateIgnoredIndex(node);
        }
        @Override
        protected int getHeaderDifferenceTotal() {
            return getModel().getComparisonModels().getHeaderModel().getComparatorStatistics().getIgnoredTotal();
        }
        @Override
        protected int getBodyDifferenceTotal() {
            return getModel().getComparisonModels().getBodyModel().getComparatorStatistics().getIgnoredTotal();
        }

    }

    /**
     * A helper rather than a state: it has only a one-argument match test and no actions or
     * totals.
     */
    private static class IgnoreMissingInReceivedState {
        private final RemovedState removedState;

        IgnoreMissingInReceivedState(ComparatorComponentModel model) {
            this.removedState = new RemovedState(model);
        }

        public boolean appliesToNode(MergedMessageNode messageNode) {
            // We have an existing node on the left hand side but it is missing on the right
            boolean removed = removedState.appliesToNode(messageNode, Side.LEFT) ;
            // A LEFT_ONLY node that is not flagged as removed gives true. If the node is flagged
            // as removed, this gives false, leaving it to the removed colour.
            if (!removed && hasLinkState(messageNode, Present.LEFT_ONLY)) {
                return true;
            }
            return false;
        }
    }

    private static class IgnoreAdditionalInReceievedState {
        private final AddedState addstate;

        IgnoreAdditionalInReceievedState(ComparatorComponentModel model) {
            this.addstate = new AddedState(model);
        }

        public boolean appliesToNode(MergedMessageNode messageNode) {
            // We have a new added node on the right which should be ignored on the left
            // (it has no node on the left)
            boolean added = addstate.appliesToNode(messageNode, Side.RIGHT) ;
            // A RIGHT_ONLY node that is not flagged as added gives true. If it is flagged as
            // added, this gives false, so the added colour takes precedence.
            if (!added && hasLinkState(messageNode, Present.RIGHT_ONLY)) {
                return true;
            }
            return false;
        }
    }

    private static class AddedState extends AbstractComparatorNodeState{

        public AddedState(ComparatorComponentModel model) {
            super(ComparatorColourPreference.ADDED_PREFERENCE, model);
        }

        @Override
        public boolean appliesToNode(MergedMessageNode messageNode, Side messageType) {

            // Added nodes match only in the right tree, because that is the side where they exist.
            if (messageNode.getState().isAdded() && messageType == Side.RIGHT) {
                return true;
            }
            return false;
        }
        @Override
        public NodeActionType getNextActionType(){
            return NodeActionType.MOVE_TO_NEXT_ADDED_DIFF;
        }
        @Override
        public NodeActionType getPreviousActionType(){
            return NodeActionType.MOVE_TO_PREVIOUS_ADDED_DIFF;
        }
        @Override
        protected int calculateIndex(ComparatorStatistics statistics, MergedMessageNode node) {
            // Each state asks the statistics for its own kind of index, so navigation counts only
            // differences of that kind.
            return statistics.calculateAddedIndex(node);
        }
        @Override
        protected int getHeaderDifferenceTotal() {
            return getModel().getComparisonModels().getHeaderModel().getComparatorStatistics().getAddedTotal();
        }
        @Override
        protected int getBodyDifferenceTotal() {
            return getModel().getComparisonModels().getBodyModel().getComparatorStatistics().getAddedTotal();
        }

    }

    private static boolean hasLinkState(MergedMessageNode messageNode, Present state) {
        // Reference comparison of the node state's link state against the requested value.
        if(messageNode.getState().getLinkState() == state){
            return true;
        }
        return false;
    }

    /**
     * Non-static, unlike the other states, so that it can reach the factory's model field
     * directly.
     */
    private class TotalComparisonState extends AbstractComparatorNodeState{

        public TotalComparisonState() {
            super(ComparatorColourPreference.TOTAL_PREFERENCE, model);
        }
        @Override
        public Color getBackgroundColor() {
            return Color.GRAY;
        }

        @Override
        public boolean appliesToNode(MergedMessageNode messageNode, Side messageType) {
            // The union of the modified, added and removed tests with the same sides; ignored-only
            // nodes are not matched.
            if ((messageNode.getState().isAdded() && messageType == Side.RIGHT) ||
                (messageNode.getState().isModified() && messageType == Side.RIGHT) ||
                (messageNode.getState().isRemoved() && messageType == Side.LEFT)) {
                return true;
            }
            return false;
        }
        @Override
        public NodeActionType getNextActionType(){
            return NodeActionType.MOVE_TO_NEXT_DIFF;
        }
        @Override
        public NodeActionType getPreviousActionType(){
            return NodeActionType.MOVE_TO_PREVIOUS_DIFF;
        }
        @Override
        protected int calculateIndex(ComparatorStatistics statistics, MergedMessageNode node) {
            // Uses the changed-index calculation so that navigation covers all difference kinds
            // together.
            return statistics.calculateChangedIndex(node);
        }
        @Override
        protected int getHeaderDifferenceTotal() {
            // Uses the overall differences total rather than any single-kind total.
            return ComparatorNodeStateFactory.this.model.getComparisonModels().getHeaderModel().getComparatorStatistics().getDifferencesTotal();
        }
        @Override
        protected int getBodyDifferenceTotal() {
            return ComparatorNodeStateFactory.this.model.getComparisonModels().getBodyModel().getComparatorStatistics().getDifferencesTotal();
        }
    }
}
