package com.talnoro.ghTester.gui.messagecomparison.commands;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.message.repair.RepairResult;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorComponentModel;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorRepairCommandFactory;
import com.talnoro.ghTester.gui.messagecomparison.MergedMessageNode;
import com.talnoro.ghTester.gui.messagecomparison.MessageComparatorTreeTable;
import com.talnoro.ghTester.gui.messagecomparison.PathSelectionProvider;
import com.talnoro.ghTester.gui.messagecomparison.QuickFixEvent;
import com.talnoro.ghTester.gui.messagecomparison.RepairCallback;
import com.talnoro.ghTester.gui.messagecomparison.RepairCommand;
import com.talnoro.ghTester.gui.messagecomparison.SelectionListener;
import com.talnoro.ghTester.runtime.FieldUpdateContext;

import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * A base class for comparator actions that repair message fields.
 *
 */
public abstract class AbstractComparatorRepairAction extends AbstractAction {
	/**
	 * Factory for the commands used to fix issues.
	 */
	private final ComparatorRepairCommandFactory m_commandFactory;
	/**
	 * The selection provider this action listens to and reports results to.
	 */
	private final PathSelectionProvider m_selectionProvider;
	/**
	 * The context passed to the created commands.
	 */
	private final FieldUpdateContext m_context;
	/**
	 * The comparator model that holds information on which message and paths are being compared.
	 */
	private final ComparatorComponentModel m_model;

	/**
	 * A post processing action to perform after this action has completed successfully.  May be
	 * <code>null</code>.
	 */
    private Action m_postProcessingAction;
	
	/**
	 * Leaves NAME and SMALL_ICON unset, for subclasses to fill in after construction.
	 */
	public AbstractComparatorRepairAction(final PathSelectionProvider selectionProvider,
										  final FieldUpdateContext context,
										  final ComparatorComponentModel model,
			                              ComparatorRepairCommandFactory commandFactory) {
		this(null, null, selectionProvider, context, model, commandFactory);
	}

	public AbstractComparatorRepairAction(final String actionName,
										  final Icon icon,
										  final PathSelectionProvider selectionProvider, 
										  final FieldUpdateContext context,
										  final ComparatorComponentModel model,
				                          ComparatorRepairCommandFactory commandFactory) {
		super(actionName, icon);
		m_selectionProvider = selectionProvider;
		m_commandFactory = commandFactory;
		m_context = context;
        m_model = model;
		
		// Only events whose source is a MessageComparatorTreeTable with a selected stem node reach
		// pathSelectionChangedTemplate. Any other selection event leaves the enabled state
		// unchanged.
		m_selectionProvider.addPathSelectionListener(new SelectionListener() {
			@Override
			public void selectionChanged(final EventObject e) {
				final Object source = e.getSource();
				if (source instanceof MessageComparatorTreeTable) {
					final MessageComparatorTreeTable treeTable = (MessageComparatorTreeTable) source;
					final MergedMessageNode selectedNode = treeTable.getSelectedStemNode();
					if (selectedNode != null) {
						pathSelectionChangedTemplate(e, selectedNode);
					}
				}				
			}
		});
	}

	/**
	 * Create a command to perform.
	 * @param commandFactory the factory for creating the command.
	 * @param context the field update context to update the message with the repaired result.
	 * @return the command to run.
	 */
	protected abstract RepairCommand createCommand(ComparatorRepairCommandFactory commandFactory, 
			final FieldUpdateContext context);
	
	/**
	 * Create and return the event for the command to perform.
	 * @param command the command that has been repaired.
	 * @param affectedNode the node of the message that has changed.
	 * @param onSuccess run after the repair has been applied.
	 * @return the quick fix event to notify listeners about the change.
	 */
	protected abstract QuickFixEvent createEvent(RepairCommand command, 
			                                     MessageFieldNode affectedNode,
			                                     Runnable onSuccess);

	/**
	 * Template method that is executed when a command succeeds.  Subclasses can override this to perform
	 * additional changes after a command success.
	 * @param command the command that has been executed.
	 * @param changed the node of the message that has changed.
	 * @param resultType the result of the command.
	 * @param message any message to display.
	 */
	protected void onExecutionSuccess(RepairCommand command, MessageFieldNode changed, RepairResult resultType, String message) {
		
		// Get the quickfix command and pass it back to the model
        if(m_model != null && m_model.getComparisonModels() != null) {
        	// The comparison models are only notified when the model and its comparison models are
        	// non-null. The post-processing action is not run here. It runs only if whoever
        	// handles the event invokes the onSuccess runnable.
        	QuickFixEvent event = createEvent(command, changed, 
        			                          new Runnable() {
												@Override
												public void run() {
													X_doPostActionProcessing();
												}});
        	m_model.getComparisonModels().repairCommandPerformed(event);
        }
        
		// The success message is logged even when no model was notified.
		m_selectionProvider.logRepairSuccessMessage(message);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Does nothing while disabled, even when invoked directly.
		if (isEnabled()) {
            // A new command is created for each invocation, so it picks up the factory's current
            // state. The callback's command refers to this same instance.
            final RepairCommand command = createCommand(m_commandFactory, m_context);
			command.actionPerformed(e, new RepairCallback() {
				@Override
				public void onResult(RepairResult.ResultSummary executionState) {
					// Only PASSED counts as success. Every other result is logged as a failure
					// with its detail message.
					if (executionState.getResult() == RepairResult.PASSED) {
						onExecutionSuccess(command, 
								           executionState.getAffectedNode(),
								           executionState.getResult(),
                                           executionState.getDetailMessage());
					} else {
						m_selectionProvider.logRepairFailureMessage(executionState.getDetailMessage());
					}
				}

			});
		}
	}

	/**
	 * Set an action to perform after this action has completed successfully.  May be
	 * <code>null</code>.
	 * @param postProcessingAction sets the post processing action to perform.
	 */
    public void setPostProcessingAction(Action postProcessingAction) {
		// Read when onSuccess runs, not when the action starts, so replacing it in between changes
		// what runs.
		m_postProcessingAction = postProcessingAction;
	}

    /**
     * @param e a selection event to check the enabled state of.
     * @return <code>true</code> if the selected node in the tree table supports this action, <code>false</code>
     * otherwise.
     */
    protected final static boolean isSelectedNodeEnabled(EventObject e) {
        // Returns false for events from other sources or when no stem node is selected.
        final Object source = e.getSource();
        if (source instanceof MessageComparatorTreeTable) {
            MessageComparatorTreeTable treeTable = (MessageComparatorTreeTable) source;
            MergedMessageNode stemNode = treeTable.getSelectedStemNode();
            if (stemNode != null) {
                return stemNode.isPrimaryFieldActionEnabled();
            }
        }
        return false;
    }
    
    /**
     * Empty hook. It is only called with a non-null selected node.
     */
    protected void pathSelectionChangedTemplate(EventObject e, MergedMessageNode selectedNode) {}

	private void X_doPostActionProcessing() {
		if (m_postProcessingAction != null) {
			// Invoked with a null ActionEvent, so the post-processing action must accept a null
			// event.
			m_postProcessingAction.actionPerformed(null);
		}
	}


}
