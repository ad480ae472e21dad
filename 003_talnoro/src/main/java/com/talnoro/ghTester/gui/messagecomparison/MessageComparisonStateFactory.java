package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.ghTester.gui.messagecomparison.MessageComparatorTreeTable.Side;
import com.talnoro.ghTester.gui.workspace.preferences.MessageComparisonPreferencesEnum;
import com.talnoro.node.NodeActionType;

import java.awt.Color;

/**
 * A factory that creates {@link ComparisonState} instances. States without a
 * matching implementation are returned as <code>null</code>.
 *
 * @see MessageComparisonPreferencesEnum
 *
 */
public class MessageComparisonStateFactory {
    /** The model that contains the header nodes of the message. */
    private ComparisonModel m_headerModel;

    /** The model that contains the body nodes of the message. */
    private ComparisonModel m_bodyModel;

    /**
     * Creates an instance of the factory.
     *
     * @param headerModel
     *            the model that contains the header nodes, not allowed to be
     *            <code>null</code>
     * @param bodyModel
     *            the model that contains the body nodes, not allowed to be
     *            <code>null</code>
     */
    private MessageComparisonStateFactory(ComparisonModel headerModel, ComparisonModel bodyModel) {
        // Each factory holds its own models, which are used only by the states that this factory
        // creates.
        m_headerModel = headerModel;
        m_bodyModel = bodyModel;
    }

    /**
     * Returns an instance of this factory. If one of the passed models are
     * <code>null</code> an {@link IllegalArgumentException} will be thrown.
     *
     * @param headerModel
     *            the model that contains the header nodes, not allowed to be
     *            <code>null</code>
     * @param bodyModel
     *            the model that contains the body nodes, not allowed to be
     *            <code>null</code>
     *
     * @return an instance of this factory.
     */
    public static MessageComparisonStateFactory createFactory(ComparisonModel headerModel, ComparisonModel bodyModel) {
        // Both models are dereferenced by every state without further checks, so null is rejected
        // here.
        if (headerModel == null || bodyModel == null){
            throw new IllegalArgumentException("Neither the @param headerModel nor the @param bodyModel can be null");
        }
        return new MessageComparisonStateFactory(headerModel, bodyModel);
    }

    /**
     * Returns every possible {@link ComparisonState} implementation that can
     * applied in the context of comparing messages.
     *
     * @return every possible {@link ComparisonState}.
     */
    public ComparisonState[] getAllPossibleComparisonSates() {
        // The statistics panel lays these out by index, so this order decides where each one
        // appears. TOTAL is deliberately absent; the panel adds it separately.
        return new ComparisonState[] { new ModifiedComparisonState(), new AddedComparisonState(), new RemovedComparisonState(),
                new IgnoredComparisonState() };
    }

    /**
     * TOTAL_PREFERENCE is only available here. Any other constant yields null, and a null type
     * throws from the switch.
     */
    public ComparisonState getComparisonState(MessageComparisonPreferencesEnum type) {

        switch (type) {
            case ADDED_PREFERENCE:
                return new AddedComparisonState();
            case MODIFIED_PREFERENCE:
                return new ModifiedComparisonState();
            case REMOVED_PREFERENCE:
                return new RemovedComparisonState();
            case IGNORED_PREFERENCE:
                return new IgnoredComparisonState();
            case TOTAL_PREFERENCE:
                return new TotalComparisonState();
            default:
                return null;

        }
    }



    /**
     * Represents the state of a {@link MergedMessageNode} that has been added.
     *
     * @see ComparisonState
     */
    private class AddedComparisonState extends PreferenceComparisonState {

        /**
         * Creates an instance of this state.
         */
        public AddedComparisonState() {
            super(MessageComparisonPreferencesEnum.ADDED_PREFERENCE);
        }

        /** {@inheritDoc} */
        @Override
        public boolean appliesToNode(MergedMessageNode messageNode, Side messageType) {
            // An added difference counts only on the RIGHT tree, so the same node is never counted
            // on both sides.
            if (!messageNode.getState().isAdded()) {
                return false;
            }
            if (messageType != Side.RIGHT){
                return false;
            }
            return true;
        }

        /** {@inheritDoc} */
        @Override
        public int calculateDifferenceTotal() {
            // The stored header total is the offset that calculateCurrentDifference adds for body
            // nodes, so this must run first whenever the header changes.
            return setHeaderTotal(m_headerModel.calculateAddedTotal()) +
                    setBodyTotal(m_bodyModel.calculateAddedTotal());
        }

        /** {@inheritDoc} */
        @Override
        public int calculateCurrentDifference(MergedMessageNode node) {
            if (m_headerModel.containsMergedMessageNode(node)) {
                return m_headerModel.calculateAddedDifferenceIndex(node);
            }else{
                // Body positions follow all header positions, e.g. 3 added header differences and
                // body index 2 give 5.
                return getHeaderTotal() + m_bodyModel.calculateAddedDifferenceIndex(node);
            }
        }

        /** {@inheritDoc} */
        @Override
        public NodeActionType getNextActionType(){
            return NodeActionType.MOVE_TO_NEXT_ADDED_DIFF;
        }

        /** {@inheritDoc} */
        @Override
        public NodeActionType getPreviousActionType(){
            return NodeActionType.MOVE_TO_PREVIOUS_ADDED_DIFF;
        }
    }

    /**
     * This matches a node that is present only on the RIGHT side but is not counted as an added
     * difference.
     */
    private class IgnoreAdditionalElementsInReceievedMessageState {

        private final AddedComparisonState m_addstate;

        public IgnoreAdditionalElementsInReceievedMessageState() {
            m_addstate = new AddedComparisonState();
        }

        public boolean appliesToNode(MergedMessageNode messageNode) {
            boolean appliesToNode = m_addstate.appliesToNode(messageNode, Side.RIGHT);
            if (!appliesToNode) {
                if (messageNode.getState().getLinkState() == MergedMessageNodeState.Present.RIGHT_ONLY) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * This matches a node that is present only on the LEFT side but is not counted as a removed
     * difference.
     */
    private class IgnoreMissingElementsInReceivedMessageState {
        private final RemovedComparisonState m_removedState;

        public IgnoreMissingElementsInReceivedMessageState() {
            m_removedState = new RemovedComparisonState();
        }

        public boolean appliesToNode(MergedMessageNode messageNode) {
            boolean inRemovedState = m_removedState.appliesToNode(messageNode, Side.LEFT);
            if (!inRemovedState) {
                if (messageNode.getState().getLinkState() == MergedMessageNodeState.Present.LEFT_ONLY) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Represents the state of a {@link MergedMessageNode} to be in a
     * not to be considered for diff calculations.
     *
     * @see ComparisonState
     */
    private class IgnoredComparisonState extends PreferenceComparisonState {
        private final IgnoreAdditionalElementsInReceievedMessageState m_ignoreAddedInActualMsgState;
        private final IgnoreMissingElementsInReceivedMessageState m_ignoreMissingInActualMsgState;

        /**
         * Creates an instance of this state.
         */
        public IgnoredComparisonState() {
            super(MessageComparisonPreferencesEnum.IGNORED_PREFERENCE);
            m_ignoreAddedInActualMsgState = new IgnoreAdditionalElementsInReceievedMessageState();
            m_ignoreMissingInActualMsgState = new IgnoreMissingElementsInReceivedMessageState();
        }

        /** {@inheritDoc} */
        @Override
        public boolean appliesToNode(MergedMessageNode messageNode, Side messageType) {
            MergedMessageNodeState state = messageNode.getState();
            boolean isLeftTree = messageType == Side.LEFT;

            // Ignored nodes count only on the LEFT tree, which also covers one-sided nodes that
            // the added and removed states skip.
            if (isLeftTree && (state.isIgnored()
                    || m_ignoreAddedInActualMsgState.appliesToNode(messageNode)
                    || m_ignoreMissingInActualMsgState.appliesToNode(messageNode))) {
                return true;
            }

            return false;
        }

        /** {@inheritDoc} */
        @Override
        public int calculateDifferenceTotal() {
            return setHeaderTotal(m_headerModel.calculateIgnoredTotal()) +
                    setBodyTotal(m_bodyModel.calculateIgnoredTotal());
        }

        /** {@inheritDoc} */
        @Override
        public int calculateCurrentDifference(MergedMessageNode node) {
            if (m_headerModel.containsMergedMessageNode(node)) {
                return m_headerModel.calculateIgnoredDifferenceIndex(node);
            }else if (node.getState().isIgnored()){
                // Body nodes that are not ignored return 0, which the panel shows as "-". Header
                // nodes get no such filter.
                return getHeaderTotal() + m_bodyModel.calculateIgnoredDifferenceIndex(node);
            }else{
                // A result of 0 means "no position" to callers, not the first item.
                return 0;
            }
        }

        /** {@inheritDoc} */
        @Override
        public NodeActionType getNextActionType(){
            return NodeActionType.MOVE_TO_NEXT_IGNORED_DIFF;
        }

        /** {@inheritDoc} */
        @Override
        public NodeActionType getPreviousActionType(){
            return NodeActionType.MOVE_TO_PREVIOUS_IGNORED_DIFF;
        }
    }

    /**
     * Represents the state of a {@link MergedMessageNode} that has been modified.
     *
     * @see ComparisonState
     */
    private class ModifiedComparisonState extends PreferenceComparisonState {

        /**
         * Creates an instance of this state.
         */
        public ModifiedComparisonState() {
            super(MessageComparisonPreferencesEnum.MODIFIED_PREFERENCE);
        }

        /** {@inheritDoc} */
        @Override
        public boolean appliesToNode(MergedMessageNode messageNode, Side messageType) {
            if (!messageNode.getState().isModified()) {
                return false;
            }
            if (messageType != Side.RIGHT){
                return false;
            }
            return true;
        }

        /** {@inheritDoc} */
        @Override
        public int calculateDifferenceTotal() {
            return setHeaderTotal(m_headerModel.calculateModifiedTotal()) +
                    setBodyTotal(m_bodyModel.calculateModifiedTotal());
        }

        /** {@inheritDoc} */
        @Override
        public int calculateCurrentDifference(MergedMessageNode node) {
            if (m_headerModel.containsMergedMessageNode(node)) {
                return m_headerModel.calculateModifiedDifferenceIndex(node);
            }else{
                return getHeaderTotal() + m_bodyModel.calculateModifiedDifferenceIndex(node);
            }
        }

        /** {@inheritDoc} */
        @Override
        public NodeActionType getNextActionType(){
            return NodeActionType.MOVE_TO_NEXT_MODIFIED_DIFF;
        }

        /** {@inheritDoc} */
        @Override
        public NodeActionType getPreviousActionType(){
            return NodeActionType.MOVE_TO_PREVIOUS_MODIFIED_DIFF;
        }
    }

    /**
     * Represents the state of a {@link MergedMessageNode} that has been removed.
     *
     * @see ComparisonState
     */
    private class RemovedComparisonState extends PreferenceComparisonState {

        /**
         * Creates an instance of this state.
         */
        public RemovedComparisonState() {
            super(MessageComparisonPreferencesEnum.REMOVED_PREFERENCE);
        }

        /** {@inheritDoc} */
        @Override
        public boolean appliesToNode(MergedMessageNode messageNode, Side messageType) {
            if (!messageNode.getState().isRemoved()) {
                return false;
            }
            if (messageType != Side.LEFT){
                return false;
            }
            return true;
        }

        /** {@inheritDoc} */
        @Override
        public int calculateDifferenceTotal() {
            return setHeaderTotal(m_headerModel.calculateRemovedTotal()) +
                    setBodyTotal(m_bodyModel.calculateRemovedTotal());
        }

        /** {@inheritDoc} */
        @Override
        public int calculateCurrentDifference(MergedMessageNode node) {
            if (m_headerModel.containsMergedMessageNode(node)) {
                return m_headerModel.calculateRemovedDifferenceIndex(node);
            }else{
                return getHeaderTotal() + m_bodyModel.calculateRemovedDifferenceIndex(node);
            }
        }

        /** {@inheritDoc} */
        @Override
        public NodeActionType getNextActionType(){
            return NodeActionType.MOVE_TO_NEXT_REMOVED_DIFF;
        }

        /** {@inheritDoc} */
        @Override
        public NodeActionType getPreviousActionType(){
            return NodeActionType.MOVE_TO_PREVIOUS_REMOVED_DIFF;
        }
    }

    /**
     * Represents the rollup aggregate state of all states.
     *
     * @see ComparisonState
     */
    private class TotalComparisonState extends PreferenceComparisonState {

        /**
         * Creates an instance of this state.
         */
        public TotalComparisonState() {
            super(MessageComparisonPreferencesEnum.TOTAL_PREFERENCE);
        }

        /** {@inheritDoc} */
        @Override
        public boolean appliesToNode(MergedMessageNode messageNode, Side messageType) {
            // This is the union of the added, modified and removed rules, each on its own side.
            // Ignored nodes are not included.
            if ((messageNode.getState().isAdded() && messageType == Side.RIGHT) ||
                    messageNode.getState().isModified() && messageType == Side.RIGHT ||
                    messageNode.getState().isRemoved() && messageType == Side.LEFT){
                return true;
            }
            return false;
        }

        /** {@inheritDoc} */
        @Override
        public int calculateCurrentDifference(MergedMessageNode node) {
            if (m_headerModel.containsMergedMessageNode(node)) {
                return m_headerModel.calculateTotalDifferenceIndex(node);
            }else{
                return getHeaderTotal() + m_bodyModel.calculateTotalDifferenceIndex(node);
            }
        }

        /** {@inheritDoc} */
        @Override
        public int calculateDifferenceTotal() {
            return setHeaderTotal(m_headerModel.calculateTotalDifferences()) +
                setBodyTotal(m_bodyModel.calculateTotalDifferences());
        }

        /** {@inheritDoc} */
        @Override
        public Color getBackgroundColor() {
            // The panel gives the total row an empty label instead of a swatch, so this colour is
            // not used for it.
            return Color.GRAY;
        }

        /** {@inheritDoc} */
        @Override
        public NodeActionType getNextActionType(){
            return NodeActionType.MOVE_TO_NEXT_DIFF;
        }

        /** {@inheritDoc} */
        @Override
        public NodeActionType getPreviousActionType(){
            return NodeActionType.MOVE_TO_PREVIOUS_DIFF;
        }
    }
}
