/*
 * Works out the comparison flags of one merged message node lazily. Results for the node's path
 * are read from an action-result registry, and on first query a CachedResult derives the error,
 * ignore, added, removed, optional and error-path flags from them. Several of these flags read the
 * parent's, previous sibling's, ancestors' or children's state, so one query can build caches
 * across the tree. setActionResultsRegistry must run before reRunFieldActionProcessing or
 * onUpdate. onUpdate swaps in new results and clears caches on the node, its descendants and its
 * ancestors, while invalidateCache clears only this node.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.xml.fieldexpander.XMLFieldExpanderUtils;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionUtils;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.repair.message.ChangeEnabledStateRepairer;
import com.talnoro.lang.Provider;
import com.talnoro.xml.QName;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;

public class MergedMessageNodeStateImpl implements MergedMessageNodeState {

	/**
	 * Results keyed by node path; null until setActionResultsRegistry is given a non-null map.
	 */
	private ActionResultMultiValueMap      m_actionResultMap;
	private final MergedMessageNode        m_node;

	/**
	 * Holds only the latest event, since addFixHistory overwrites it.
	 */
	private QuickFixEvent                  m_fixHistory;
	/**
	 * Null until the first flag query and again after onUpdate or invalidateCache; every cached
	 * flag is rebuilt together.
	 */
	private CachedResult m_cache;

	public MergedMessageNodeStateImpl(MergedMessageNode node){
	    if(node == null) {
	        throw new IllegalArgumentException(GHMessages.MergedMessageNodeStateImpl_nodeCannotBeNull);
	    }
		this.m_node = node;
	}

	@Override
	public final boolean isChanged() {
		if ( isModified() || isAdded() || isRemoved() ) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean isModified() {
		// Only nodes present on both sides can be modified; one-sided nodes are reported through
		// isAdded and isRemoved instead.
		if ( getLinkState() == MergedMessageNodeState.Present.BOTH
		        && !isIgnored()
		        && isContainsError() ) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isAdded() {
	    // Each cached getter builds the whole CachedResult on first use, which can build the
	    // parent's, earlier siblings' and ancestors' caches first.
	    ensureCache();
	    return m_cache.m_isAdded;
	}

	@Override
	public boolean isRemoved() {
	    ensureCache();
	    return m_cache.m_isRemoved;
	}

	@Override
	public boolean isIgnored(){
	    ensureCache();
	    return m_cache.m_isIgnored;
	}

	@Override
	public boolean isIgnoreExtraFields() {
	    ensureCache();
	    return m_cache.m_isIgnoreExtraFields;
	}

	@Override
	public boolean isIgnoreMissingFields() {
        ensureCache();
        return m_cache.m_isIgnoreMissingFields;
	}

	@Override
	public boolean isInErrorPath(){
	    ensureCache();
	    // Evaluated on demand through a Provider, so children are only visited when this is
	    // actually asked.
	    return m_cache.m_isInErrorPath.get();
	}

	@Override
	public boolean isContainsError() {
        ensureCache();
        return m_cache.m_containsError;
	}

	@Override
	public boolean isFieldOptional(){
	    ensureCache();
	    return m_cache.m_isFieldOptional;
	}

	@Override
	public MergedMessageNodeState.Present getLinkState() {
		return getLinkState(m_node);
	}

	public void addFixHistory(QuickFixEvent qfe){
		this.m_fixHistory = qfe;
	}

	public QuickFixEvent getRepairHistory(){
		return this.m_fixHistory;
	}


	/**
	 * Fails fast when no registry was set; the same registry object is handed to the engine and
	 * then back to the node.
	 */
	public void reRunFieldActionProcessing(){
	    if(getActionResultsRegistry() == null) {
	        throw new IllegalStateException(GHMessages.MergedMessageNodeStateImpl_thisNodeNeverBeenInit);
	    }

		MessageComparisonEngine.processActionsForMessageDiff(m_node, getActionResultsRegistry(), false);

		//update the node with the new processing results
		m_node.setActionResultsRegistry(this.getActionResultsRegistry());
	}

	/**
	 * Descendants are refreshed first, then this node and each ancestor up to the root.
	 */
	public void onUpdate(ActionResultMultiValueMap newActionResultMap) {
		propagateResultsDownTree(m_node, newActionResultMap);
		propagateResultsUpTree(m_node, newActionResultMap);
	}

	public void setActionResultsRegistry(ActionResultMultiValueMap actionResult){
	    if (actionResult == null){
	        throw new IllegalArgumentException(GHMessages.MergedMessageNodeStateImpl_actionResult);
	    }
		this.m_actionResultMap = actionResult;
	}

	ActionResultMultiValueMap getActionResultsRegistry() {
		return m_actionResultMap;
	}

	/**
	 * Never returns null: no registry or no entry for this path both give an empty list.
	 */
	Collection<ActionResult> getActionResults(){
		if ( getActionResultsRegistry() != null) {
			Collection<ActionResult> resultForNode = getActionResultsRegistry().get( m_node.getNodePath());
			if ( resultForNode != null ) {
				return resultForNode;
			}
		}
		return Collections.emptyList();
	}

	/**
	 * This method examines the action result and determines whether it
	 * is a non-passing result whose category matches the category of the
	 * node's left hand data, or a validation result when the node has no
	 * left hand data.
	 */
static boolean isErrorAndOfCorrectCategory(ActionResult aResult, MergedMessageNode node) {
    // Example: a failing VALIDATE result on a node whose left data has category FILTER is not
    // counted, while with no left data only VALIDATE results count.
    if (aResult.getStatus() != ActionResultCollection.ResultLevel.PASS) {
        FieldActionCategory resultCategory = aResult.getFieldActionCategory();
        LeftMessageNodeData left = node.getLeftData();
        if (left != null) {
            if (resultCategory == left.getFieldActionCategory()) {
                return true;
            }
        } else {
            if (resultCategory == FieldActionCategory.VALIDATE) {
                return true;
            }
        }
    }

    return false;
}


	/**
	 * A validate node under an ignored parent is ignored outright; otherwise any enabled enabling
	 * action outside the repairer's inner types makes it not ignored. Example: a left-only node
	 * whose only such action is disabled is ignored, whereas a right-only one is not.
	 */
	private static boolean calcIgnored(MergedMessageNode m_node){
		if(m_node.getLeftData()!=null && m_node.getLeftData().getFieldActionCategory()== FieldActionCategory.VALIDATE )
			if(m_node.getParent()!=null && ((MergedMessageNode)m_node.getParent()).getState().isIgnored())
				return true;

		   FieldActionGroup m_ldata =
			   getActionGroup(m_node);

			FieldActionGroup m_actionGroup = m_ldata;

			// 1 selects the enabling actions
			Collection<FieldAction> m_actions= m_actionGroup.getActionsOfType(1);
			for (FieldAction m_action : m_actions) {
				if(m_action.isEnabled() && !ChangeEnabledStateRepairer.IGNORED_INNER_ACTION_TYPES.contains(m_action.getActionType()))
					return false;
			}

		if(getLinkState(m_node) == Present.RIGHT_ONLY){
			return false;
		}

		return true;
	}

	/**
	 * Example: with children a, b, c where only b matches the delimiter, b is ignored-after by
	 * itself, c through its previous sibling b, and every descendant of b and c through its
	 * parent; a stays false.
	 */
	private static boolean calcIgnoreAfter(final MergedMessageNode mergedNode, final QName ignoreAfterDelim) {
		if (ignoreAfterDelim == null || mergedNode == null) return false;
		
		// Node is ignored after if its previous sibling is ignored after
		MergedMessageNode mergedParent = (MergedMessageNode) mergedNode.getParent();
		if (mergedParent != null) {
			
			// If the parent is ignored after.  Then this node must also be ignored after
			((MergedMessageNodeStateImpl) mergedParent.getState()).ensureCache();
			// Reading the parent's or sibling's flag forces their caches, so evaluation runs from
			// the root down and left to right.
			if (((MergedMessageNodeStateImpl) mergedParent.getState()).m_cache.m_isIgnoreAfter) {
				return true;
			}
			
			int index = mergedNode.getIndex();
			if (index > 0) {
				MergedMessageNode mergedSibling = (MergedMessageNode) mergedParent.getChild(index - 1);
				if (mergedSibling != null) {
					((MergedMessageNodeStateImpl) mergedSibling.getState()).ensureCache();
					if (((MergedMessageNodeStateImpl) mergedSibling.getState()).m_cache.m_isIgnoreAfter) {
						return true;
					}
				}
			}
		}

		// Node is ignore after if the node matches the ignore after delimeter
		if (mergedNode.getLeftData() != null) {
			MessageFieldNode msgFieldNode = mergedNode.getLeftData().getMessageFieldNode();
			if (msgFieldNode != null) {
				if (MessageProcessingUtils.matchesIgnoreSiblingDelim(msgFieldNode, ignoreAfterDelim, true)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Every non-root node simply takes its parent's cached delimiter, so only the root's own
	 * message validate actions are ever read.
	 */
	private static QName calcIgnoreAfterDelim(final MergedMessageNode mergedNode) {
		if (mergedNode != null) {
			
			// The ignored after delim inherits from the parent
			MergedMessageNode mergedParent = (MergedMessageNode) mergedNode.getParent();
			if (mergedParent != null) {
				((MergedMessageNodeStateImpl) mergedParent.getState()).ensureCache();
				return ((MergedMessageNodeStateImpl) mergedParent.getState()).m_cache.m_ignoreAfterDelim;
				
			} else if (mergedNode.getLeftData() != null) {
				MessageFieldNode msgFieldNode = mergedNode.getLeftData().getMessageFieldNode();
				if (msgFieldNode != null) {
					FieldActionGroup fag = msgFieldNode.getFieldActionGroup();
					if (fag != null) {
						// The first MessageValidateAction with a non-blank ignore-after name wins;
						// null means no ignore-after applies anywhere in the tree.
						for (FieldAction fa : fag) {
							if (!(fa instanceof MessageValidateAction))
								continue;
							
							MessageValidateAction mva = (MessageValidateAction) fa;
							if (StringUtils.isNotBlank(mva.getIgnoreAfterName())) {
								return new QName(mva.getIgnoreAfterNamespace(), mva.getIgnoreAfterName());
							}
						}
					}
				}
			}
		}
		
		return null;
	}

	private static FieldActionGroup getActionGroup(final MergedMessageNode node) {
		FieldActionGroup m_ldata = null;
		
		// Filter-category left data uses the filter action group; every other case, including a
		// node without left data, uses the field action group.
		if (node.getLeftData() != null && node.getLeftData().getFieldActionCategory() == FieldActionCategory.FILTER)
			m_ldata = node.getFilterActionGroup();
		else
			m_ldata = node.getFieldActionGroup();
		
		return m_ldata;
	}

	/**
	 * A node has been added if it is not ignored,
	 * contains an error, linked state is right link only, and is not a namespace declaration
	 * OR (unless it is an attribute) its parent is added
	 */
	private static boolean calcAdded_parent(final MergedMessageNode mergedNode,
	                                      final boolean ignored,
	                                      final boolean containsError,
	                                      final MergedMessageNodeState.Present linkState){

		// Example: a right-only node with no errors of its own still counts as added when it is
		// not an attribute and its parent is added, unless some ancestor ignores extra fields.
		boolean isAdded = !ignored && containsError && linkState == Present.RIGHT_ONLY;

		MessageNodeData nodeData = mergedNode.getRightData();
		// A namespace declaration on the right is never added, even when the parent is.
		if(nodeData != null && XMLFieldExpanderUtils.isNamespaceDeclaration(nodeData.getMessageFieldNode())){
			return false;
		}

		if (!isAdded && !XMLFieldExpanderUtils.isAttribute(mergedNode)){
			final MessageFieldNode parentNode = mergedNode.getParent();

			if (parentNode != null) {
				isAdded = ((MergedMessageNode) parentNode).getState().isAdded();
			}
		}

		if (isAdded) {
			// Only the ancestors' ignore-extra-fields flags are checked here; the node's own flag
			// is not.
			isAdded &= !isAncestorInIgnoreExtraFieldsState_parent(mergedNode);
		}

		return isAdded;
	}

	/**
	 * Returns false for an empty collection, so a node without results has no error.
	 */
	private static boolean calcContainsError(final Collection<ActionResult> results, final MergedMessageNode node){
		for (ActionResult actionResult : results) {
			if(actionResult.getStatus() != ActionResultCollection.ResultLevel.PASS && isErrorAndOfCorrectCategory(actionResult, node)){
				return true;
			}
		}
		return false;
	}

	/**
	 * A node has been removed if it is not ignored, linked state is left link only,
	 * is not a namespace declaration, is not optional and no ancestor ignores
	 * missing fields or is optional
	 */
	private static boolean calcRemoved_parent(final MergedMessageNode mergedNode,
	                                        final boolean ignored,
	                                        final MergedMessageNodeState.Present linkState,
	                                        final boolean containsError,
	                                        final boolean isFieldOptional){

		boolean isRemoved = !ignored && linkState == Present.LEFT_ONLY;

		final MessageNodeData nodeData = mergedNode.getLeftData();
		// A namespace declaration on the left is never reported removed.
		if(nodeData != null && XMLFieldExpanderUtils.isNamespaceDeclaration(nodeData.getMessageFieldNode())){
			return false;
		}

		if(!isRemoved) {
			isRemoved &= mergedNode.getChildCount() == 0 ?

					(mergedNode.getParent() != null ?
							((MergedMessageNode)mergedNode.getParent()).getState().isContainsError()
							: isRemoved)
					: containsError;
		}

		// Optional ancestors count as well: a left-only leaf under an optional parent is not
		// removed.
		isRemoved &= !isFieldOptional & !isAncestorInIgnoreMissingFieldsState_parent(mergedNode);

		return isRemoved;
	}

	/**
	 * Determines whether the node is in an error path: it is not ignored and
	 * contains an error or is added or removed, or one of its children is
	 * in an error path
	 */
	static boolean calcInErrorPath_child(MergedMessageNode node, boolean ignored, boolean containsError, boolean added, boolean removed){
		// An ignored node can still be in the error path when one of its children is.
		if(!ignored && (containsError || added || removed)){
			return true;
		}

		for (MessageFieldNode child : node.getChildren()) {
			if(((MergedMessageNode) child).getState().isInErrorPath()){
				return true;
			}
		}

		return false;
	}

	/**
	 * Left data decides first, so a node with neither side's data reports RIGHT_ONLY.
	 */
	private static Present getLinkState(MergedMessageNode node){
		if(node.getLeftData() == null){
			return MergedMessageNodeState.Present.RIGHT_ONLY;
		}
		if(node.getRightData() == null) {
			return MergedMessageNodeState.Present.LEFT_ONLY;
		}

		return MergedMessageNodeState.Present.BOTH;
	}

	/**
	 * Climbs from the parent to the root and stops at the first ancestor with the flag set,
	 * building each visited ancestor's cache.
	 */
	private static boolean isAncestorInIgnoreExtraFieldsState_parent(MergedMessageNode mergedMessageNode) {
        do {
            if (mergedMessageNode.getParent() == null) {
                return false;
            }

            mergedMessageNode = (MergedMessageNode) mergedMessageNode.getParent();

        } while (!mergedMessageNode.getState().isIgnoreExtraFields());

        return true;
    }

    /**
     * Same climb, but an optional ancestor also ends it with true.
     */
    private static boolean isAncestorInIgnoreMissingFieldsState_parent(MergedMessageNode mergedMessageNode) {
		do {
			if (mergedMessageNode.getParent() == null) {
				return false;
			}

			mergedMessageNode = (MergedMessageNode) mergedMessageNode.getParent();

		} while (!mergedMessageNode.getState().isIgnoreMissingFields() &&
						!mergedMessageNode.getState().isFieldOptional());

		return true;
	}

	private static void propagateResultsUpTree(MergedMessageNode node,
			ActionResultMultiValueMap newActionResultMap) {

		// Starts with the node itself, so the caller's node gets its results replaced here.
		while (node != null) {
			node.getStateManager().replaceActionResults(newActionResultMap);
			node = (MergedMessageNode) node.getParent();
		}
	}

	private static void propagateResultsDownTree(MergedMessageNode node, ActionResultMultiValueMap newActionResultMap ) {

		// Only visits descendants; the starting node is handled by the upward pass.
		for (MessageFieldNode currChild : node.getChildren()) {
			MergedMessageNode currChildNode = (MergedMessageNode) currChild;

			currChildNode.getStateManager().replaceActionResults(newActionResultMap);
			propagateResultsDownTree(currChildNode, newActionResultMap);
		}
	}

	/**
	 * Drops this path's old entries and clears the cache before copying in the new ones; a null
	 * map or one without this path leaves the node with no results.
	 */
	private void replaceActionResults(final ActionResultMultiValueMap newResults) {
		final String nodePath = m_node.getNodePath();
		getActionResultsRegistry().remove(nodePath);
		m_cache = null;		
		if (newResults != null) {
			final Collection<ActionResult> newActionResults = newResults.get(nodePath);
			if (newActionResults != null && !newActionResults.isEmpty()) {
				for (final ActionResult action : newActionResults) {
					getActionResultsRegistry().add(action);
				}
			}
		}
	}

	/**
	 * Built from whatever the registry holds at this moment, so later registry edits need
	 * replaceActionResults or invalidateCache to take effect.
	 */
	private void ensureCache() {
		if (m_cache == null) {
			m_cache = new CachedResult(m_node, getActionResults());
		}
	}

	/**
	 * Holds all derived flags of one node, computed together in one constructor pass.
	 */
	static class CachedResult {

		final boolean m_isAdded;
		final boolean m_isRemoved;
		final boolean m_isIgnored;
		private final boolean m_isIgnoreAfter;
		final boolean m_containsError;

		private final Provider<Boolean> m_isInErrorPath;
		private final boolean m_isIgnoreExtraFields;
		private final boolean m_isIgnoreMissingFields;
		private final boolean m_isFieldOptional;
		private final QName m_ignoreAfterDelim;

		CachedResult(final MergedMessageNode node, final Collection<ActionResult> actionResults) {

			final MessageNodeData leftData = node.getLeftData();

			boolean isFieldOptional = false;
			boolean isIgnoreExtraFields = false;
			boolean isIgnoreMissingFields = false;

			if (leftData != null){

				final MessageFieldNode mfn = leftData.getMessageFieldNode();

				isFieldOptional = mfn.isOptional();

				// enabling action of the message validate type
				final FieldAction mvfa =
						FieldActionUtils.getActionOfType(
								1,
								101,
								mfn);

				// The ignore flags are read only when that action is a MessageValidateAction;
				// otherwise both stay false.
				if(mvfa instanceof MessageValidateAction){
					final MessageValidateAction mvfa2 = (MessageValidateAction) mvfa;
					isIgnoreExtraFields = mvfa2.isIgnoreExtraFields();
					isIgnoreMissingFields = mvfa2.isIgnoreNonPresentFields();
				}
			}

			m_isFieldOptional = isFieldOptional;
			m_isIgnoreExtraFields = isIgnoreExtraFields;
			m_isIgnoreMissingFields = isIgnoreMissingFields;

			// The order matters: the delimiter feeds ignore-after, ignore-after feeds ignored, and
			// ignored feeds added and removed.
			m_containsError = calcContainsError(actionResults, node);

			m_ignoreAfterDelim = calcIgnoreAfterDelim(node);
			m_isIgnoreAfter = calcIgnoreAfter(node, m_ignoreAfterDelim);
			
			m_isIgnored = calcIgnored(node) || m_isIgnoreAfter;

			m_isAdded = calcAdded_parent(node, m_isIgnored, m_containsError, node.getState().getLinkState());

			m_isRemoved = calcRemoved_parent(node, m_isIgnored, node.getState().getLinkState(), m_containsError, m_isFieldOptional);

			// Deferred so that children, whose added and removed checks read this node's state,
			// are not evaluated while this cache is still being built.
			m_isInErrorPath = new Provider<Boolean>() {

				Boolean result;

				@Override
				public Boolean get() {
					if (result == null) {
						result = calcInErrorPath_child(node, m_isIgnored, m_containsError, m_isAdded, m_isRemoved);
					}
					return result;
				}
			};
		}
	}

    /**
     * Clears only this node; caches of relatives derived from it stay as they are, unlike
     * onUpdate.
     */
    public void invalidateCache() {
        m_cache = null;
    }
}
