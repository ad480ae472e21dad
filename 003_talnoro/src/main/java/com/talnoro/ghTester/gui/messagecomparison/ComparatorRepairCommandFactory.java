/*
 * Builds the repair commands that the message comparator offers for a field or a whole message.
 * Each factory method wraps a repairer in a RepairHandler made from the given FieldUpdateContext,
 * the current field action category and the workspace project. It then wraps that handler in a
 * RepairCommand that also holds the current window provider and data source provider. When a
 * command runs, its handler receives the window from the window provider and a message provider
 * that reads the expected and received messages from the data source's current value at that
 * moment. Changing the category notifies registered property change listeners.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.messagerepair.FieldUpdateRepairHandler;
import com.talnoro.ghTester.gui.messagerepair.OverwriteExpectedFieldRepairHandler;
import com.talnoro.ghTester.gui.messagerepair.OverwriteMessageRepairHandler;
import com.talnoro.ghTester.gui.messagerepair.RepairHandler;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.repair.action.RepairMessageProvider;
import com.talnoro.ghTester.repair.message.DisableFieldRuleRepairer;
import com.talnoro.ghTester.repair.message.DisableRepairer;
import com.talnoro.ghTester.repair.message.EnableRepairer;
import com.talnoro.ghTester.repair.message.OverwriteExpectedFieldRepairer;
import com.talnoro.ghTester.repair.message.RegexValidationRepairer;
import com.talnoro.ghTester.repair.message.RegexValidationRuleRepairer;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.lang.PropertyChangeProducer;
import com.talnoro.lang.Provider;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ComparatorRepairCommandFactory implements PropertyChangeProducer {
	/**
	 * Property name used by setCategory when it fires; listeners can register for just this name.
	 */
	public static final String FIELD_ACTION_CATEGORY_CHANGED_PROPERTY = "field_action_category_changed";

	private final GHTesterWorkspace m_workspace;

	private final IWorkbenchWindow m_workbenchWindow;
	/**
	 * Each command keeps the provider held when it was created, so a later setDataSourceProvider
	 * affects only commands created afterwards.
	 */
	private ComparatorDataSourceProvider<?> m_dataSourceProvider;
	/**
	 * Passed into every handler built from now on; handlers that already exist keep the category
	 * they were given.
	 */
	private FieldActionCategory m_category;
	/**
	 * Stays null until setWindowProvider is called; commands keep this reference and call get() on
	 * it when they run.
	 */
	private Provider<Window> m_windowProvider;

	/**
	 * Uses this factory as the event source for every change it fires.
	 */
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public ComparatorRepairCommandFactory(GHTesterWorkspace workspace, IWorkbenchWindow wbWindow, ComparatorDataSourceProvider<?> dataSourceProvider, FieldActionCategory category) {
		m_workspace = workspace;
		m_workbenchWindow = wbWindow;
		m_dataSourceProvider = dataSourceProvider;
		m_category = category;
	}


	protected final GHTesterWorkspace getWorkspace() {
		return m_workspace;
	}

	protected final IWorkbenchWindow getWorkbenchWindow() {
		return m_workbenchWindow;
	}

	protected Provider<Window> getWindowProvider() {
		return m_windowProvider;
	}

	/**
	 * Call this before creating commands, since each command keeps the provider it sees at
	 * creation.
	 */
	protected void setWindowProvider(Provider<Window> parent) {
		m_windowProvider = parent;
	}

	protected ComparatorDataSourceProvider<?> getDataSourceProvider() {
		return m_dataSourceProvider;
	}

	protected void setDataSourceProvider(ComparatorDataSourceProvider<?> dataSourceProvider) {
		m_dataSourceProvider = dataSourceProvider;
	}

	public FieldActionCategory getCategory() {
		return m_category;
	}

	public void setCategory( FieldActionCategory category) {
		FieldActionCategory old = m_category;
		m_category = category;
		// PropertyChangeSupport fires no event when the old and new values are equal and non-null,
		// so setting the same category again notifies nobody.
		changeSupport.firePropertyChange( FIELD_ACTION_CATEGORY_CHANGED_PROPERTY, old, m_category);
	}

	/**
	 * Creates the disable field command
	 *
	 * @param context
	 *            field update context
	 * @param userConfirmationSupport
	 *            user confirmation support
	 * @param descr
	 *            command description
	 * @return the disable field command
	 */
	public RepairCommand createDisableFieldCommand(FieldUpdateContext context, Provider<UserConfirmation> userConfirmationSupport, String descr) {
		// The "no" handler only disables the field, while the "yes" handler below also records a
		// disable rule; the user's answer picks between them.
		RepairHandler cmdNo = new FieldUpdateRepairHandler(new DisableRepairer(), context, m_category, getWorkspace().getProject());
		RepairHandler cmdYes = new FieldUpdateRepairHandler(new DisableFieldRuleRepairer(), context, m_category, getWorkspace().getProject());
		// userConfirmationSupport.get() is called once here, so the command keeps that one
		// confirmation object and reads its answer later; for example, descr "Field disabled"
		// gives the "yes" description "Field disabled with creation of a rule in the rule cache".
		return new FieldRepairCommandWithUserPromptSupport(cmdNo, descr, cmdYes, descr + " with creation of a rule in the rule cache", userConfirmationSupport.get(), context.getFieldPath(), context.getMessagePart(), m_windowProvider, m_dataSourceProvider);
	}

	/**
	 * Creates the enable field command
	 *
	 * @param fieldUpdateContext
	 *            field update context
	 * @param descr
	 *            command description
	 * @return enable field command
	 */
	public RepairCommand createEnableFieldCommand(FieldUpdateContext fieldUpdateContext, String descr) {
		// A single handler with no prompt, so the given description is always the one reported.
		RepairHandler cmd = new FieldUpdateRepairHandler(new EnableRepairer(), fieldUpdateContext, m_category, m_workspace.getProject());
		return new FieldRepairCommand(cmd, fieldUpdateContext.getFieldPath(), descr, fieldUpdateContext.getMessagePart(), m_windowProvider, m_dataSourceProvider);
	}

	/**
	 * Creates the overwrite expected command command
	 *
	 * @param context
	 *            field update context
	 * @return overwrite expected field command
	 */
	public RepairCommand createOverwriteExpectedFieldCommand(FieldUpdateContext context) {
		RepairHandler cmd = new OverwriteExpectedFieldRepairHandler(new OverwriteExpectedFieldRepairer(), context, m_category, m_workspace.getProject());
		// The description is fixed rather than passed in by the caller.
		return new FieldRepairCommand(cmd, context.getFieldPath(), "Expected value updated", context.getMessagePart(), m_windowProvider, m_dataSourceProvider);
	}

	/**
	 * Creates the replace with matched regex string command
	 *
	 * @param context
	 *            field update context
	 * @return replace with matched regex string command
	 */
	public RepairCommand createReplaceWithRegexMatchCommand(FieldUpdateContext context, Provider<UserConfirmation> userConfirmationSupport) {
		// Same two-handler pattern as the disable command: the plain regex repair on "no", or the
		// version that also defines a rule on "yes".
		RepairHandler cmdNo = new FieldUpdateRepairHandler(new RegexValidationRepairer(), context, m_category, getWorkspace().getProject());
		RepairHandler cmdYes = new FieldUpdateRepairHandler(new RegexValidationRuleRepairer(), context, m_category, getWorkspace().getProject());
		return new FieldRepairCommandWithUserPromptSupport(cmdNo, "Expected value replaced with regular expression", cmdYes, "Expected value replaced with regular expression defined as a rule in the rule cache", userConfirmationSupport.get(), context.getFieldPath(), context.getMessagePart(), m_windowProvider, m_dataSourceProvider);
	}

	/**
	 * Creates the overwrite expected message command
	 *
	 * @param context
	 *            field update context
	 * @return overwrite expected message command
	 */
	public RepairCommand createOverwriteExpectedMessageCommand(FieldUpdateContext context) {
		RepairHandler cmd = new OverwriteMessageRepairHandler(context, m_category, m_workspace.getProject());
		// The command has no field path and targets the message body.
		return new OverwriteExpectedMessageRepairCommand(cmd, m_windowProvider, m_dataSourceProvider);
	}

	/**
	 * Shared base that stores the field path, part and providers and runs whatever handler
	 * getRepairHandler returns.
	 */
	private abstract static class AbstractRepairCommand implements RepairCommand {

		/**
		 * Null for the prompting subclass, which picks its handler through an override of
		 * getRepairHandler instead.
		 */
		private final RepairHandler repairHandler;

		private final String fieldName;
		private final Part messagePart;
		private final Provider<Window> windowProvider;

		/**
		 * Package-private so the anonymous message provider below can read it.
		 */
		final ComparatorDataSourceProvider<?> dataSourceProvider;

		public AbstractRepairCommand(RepairHandler repairHandler, String fieldName, Part messagePart, Provider<Window> windowProvider, ComparatorDataSourceProvider<?> dataSourceProvider) {
			this.repairHandler = repairHandler;
			this.fieldName = fieldName;
			this.messagePart = messagePart;
			this.windowProvider = windowProvider;
			this.dataSourceProvider = dataSourceProvider;
		}

		protected RepairHandler getRepairHandler() { return repairHandler; }

		@Override
		public final String getFieldPath() { return fieldName; }

		@Override
		public final Part getMessagePart() {
			return messagePart;
		}

		/**
		 * The action event is not used; the window is fetched from the provider only at the moment
		 * the command runs.
		 */
		@Override
		public final void actionPerformed(ActionEvent context, RepairCallback callback) {

    		// Nothing happens when there is no handler, for example when a prompting command has
    		// neither a yes nor a no answer.
    		if (getRepairHandler() != null) {
    			getRepairHandler().handleRepair(getMessageProvider(), callback, windowProvider.get());
    		}
		}

		/**
		 * Builds a new provider on each call; its getters call getCurrent() every time, so they
		 * reflect the data source current when they are read, not when the command was made.
		 */
		private RepairMessageProvider getMessageProvider() {
			return new RepairMessageProvider() {
				@Override
				public FormattedEnvelope getExpected() {
					return dataSourceProvider.getCurrent().getExpectedHandler().getExpected();
				}

				@Override
				public Envelope<MessageFieldNode> getReceived() {
					return dataSourceProvider.getCurrent().getReceived();
				}

				@Override
				public void setExpectedMessageType(MessageType messageType) {
				}
			};
		}
	}

	/**
	 * Static, so it can be built without a factory instance; it reports the fixed description it
	 * was given.
	 */
	public static class FieldRepairCommand extends AbstractRepairCommand {
		private final String m_description;

		public FieldRepairCommand(RepairHandler repairHandler, String fieldName, String description, Part messagePart, Provider<Window> windowProvider, ComparatorDataSourceProvider<?> dataSourceProvider) {
			super(repairHandler, fieldName, messagePart, windowProvider, dataSourceProvider);
			m_description = description;
		}

		@Override
		public String getDescription() {
			return m_description;
		}
	}

	/**
	 * Repair command that prompts the user to confirm their action
	 */
	protected class  FieldRepairCommandWithUserPromptSupport extends AbstractRepairCommand {
		/**
		 * Read every time the handler or description is requested, so the answer can change
		 * between calls.
		 */
		private final UserConfirmation m_confirmation;
		private final RepairHandler m_ruleRepairHandler;
		private final String m_ruleRepairHandlerDescrption;
		private final RepairHandler m_repairHandler;
		private final String m_repairHandlerDescription;

		/**
		 * Create a 2 stage user prompted repair command where a decision is
		 * made based on the users choice
		 */
		public FieldRepairCommandWithUserPromptSupport(RepairHandler repairHandler, String repairDescription, RepairHandler ruleRepairHandler, String ruleRepairDescription, UserConfirmation confirmationSupport, String fieldName, Part messagePart, Provider<Window> windowProvider, ComparatorDataSourceProvider<?> dataSourceProvider) {
			// Passes a null handler to the base class because the handler is chosen later from the
			// user's answer.
			super(null, fieldName, messagePart, windowProvider, dataSourceProvider);
			// Both handlers and the confirmation must be non-null; the two descriptions are not
			// checked.
			if ( confirmationSupport == null || ruleRepairHandler == null || repairHandler == null) { throw new IllegalArgumentException("confirmationSupport, actionForYes and actionForNo cannot be null"); }
			m_repairHandler = repairHandler;
			m_repairHandlerDescription = repairDescription;
			m_ruleRepairHandler = ruleRepairHandler;
			m_ruleRepairHandlerDescrption = ruleRepairDescription;
			m_confirmation = confirmationSupport;
		}

		@Override
		protected RepairHandler getRepairHandler() {
			// "Yes" is checked first, so it wins if both isYes and isNo return true; if neither
			// does, null is returned and actionPerformed does nothing.
			if (m_confirmation.isYes() ) {
				return m_ruleRepairHandler;
			}  else if (m_confirmation.isNo()) {
				return m_repairHandler;
			}
			return null;
		}

		@Override
		public String getDescription() {
			if (m_confirmation.isYes() ) {
				return m_ruleRepairHandlerDescrption;
			}  else if (m_confirmation.isNo()) {
				return m_repairHandlerDescription;
			}
			// With no answer yet, the description is empty rather than null.
			return "";
		}
	}

	/**
	 * An inner class, so each instance belongs to an enclosing factory instance.
	 */
	public class OverwriteExpectedMessageRepairCommand extends AbstractRepairCommand {


		public OverwriteExpectedMessageRepairCommand(RepairHandler repairHandler,  Provider<Window> windowProvider, ComparatorDataSourceProvider<?> dataSourceProvider) {
			// Covers the whole message, so it has no field path and uses the body part.
			super(repairHandler, null, Parts.BODY, windowProvider, dataSourceProvider);
		}

		@Override
		public String getDescription() {
			return "Whole message replaced";
		}

	}

	/**
	 * Registers for all properties, although setCategory fires the only event this class produces.
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		// Only events whose name matches, such as FIELD_ACTION_CATEGORY_CHANGED_PROPERTY, reach
		// this listener.
		changeSupport.addPropertyChangeListener(propertyName, listener);

	}

	/**
	 * Removes a listener added without a property name.
	 */
	public void removePropertyChangeListener( PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener( String propertyName,
			PropertyChangeListener listener) {
		// Must use the same name the listener was added with for it to be removed.
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}

}
