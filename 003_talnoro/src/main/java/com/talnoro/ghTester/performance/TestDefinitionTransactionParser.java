package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.api.http.MasterAPI;
import com.talnoro.ghTester.resources.timing.BeginTimedSectionActionDefinition;
import com.talnoro.ghTester.resources.timing.EndTimedSectionActionDefinition;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses test definitions to find performance transactions.
 * To list the transctions defined in a TestDefinition call the method
 * parse with the test definition to fetch the transactions from.
 * 
 */
public class TestDefinitionTransactionParser {

    /**
     * An interface for recieving transaction parsing errors.
     */
    public static interface TransactionParseErrorListener {
        /**
         * The timed section definition this causing a problem.
         * 
         * @param timedSectionDef the definition that is causing a problem.
         * 
         * @param msg the problem message.
         */
        public void parseError(ActionDefinition timedSectionDef, String msg);
    }

    /**
     * This exception is raised when a transaction cannot be parsed
     * from a definition.
     */
    public static class TransactionParseException extends Exception {
        public TransactionParseException(String msg) {
            super(msg);
        }
    }

    /* A utility class to store the actions in a transaction */
    private static class StartEndPair {
        public String startActionName;
        public String endActionName;
        public BeginTimedSectionActionDefinition beginTSDef;
    }

    /**
     * Holds the first error message reported. It becomes the message of the exception thrown at
     * the end of parse; later errors only reach the listeners.
     */
    private String m_firstError = null;

    private final List<TransactionParseErrorListener> m_listeners = new ArrayList<TransactionParseErrorListener>();
    
    /* The key of this map is the unique ID of the 
     * Start timed section transaction definition. The value is the start 
     * and end pair of actions to be created */
    private final Map<String, StartEndPair> m_transactions = new LinkedHashMap<String, StartEndPair>();
    /**
     * Set by parse so that an end section can look up its begin section by ID.
     */
    private TestDefinition m_testDef;

    /**
     * Adds an error listener for parse errors.
     */
    public void addTransactionParseErrorListener(TransactionParseErrorListener l) {
        m_listeners.add(l);
    }

    /**
     * Removes an error listener for parse errors.
     */
    public void removeTransactionParseErrorListener(TransactionParseErrorListener l) {
        m_listeners.remove(l);
    }

    /**
     * Walks the following siblings looking for the next action with a start timing point.
     * Timed section actions are skipped.
     */
    private String X_getStartAction(TestNode node, MasterAPI masterAPI) {
        // Only siblings after the begin section are searched. The start action must therefore
        // follow it at the same level of the tree, not inside one of its children.
        while ( (node  = node.getNextSibling() ) != null) {
            ActionDefinition ad = (ActionDefinition) node.getResource();
            if (ad instanceof BeginTimedSectionActionDefinition ||
                ad instanceof EndTimedSectionActionDefinition)
            {
                // Begin and end timed section markers have no timing points, so they are passed
                // over instead of ending the search.
                continue;
            }

            if (ad.hasStartTimingPoint()) {
                return ad.getTechnicalDescription();
            } else if (masterAPI != null) {
                EditableResourceTypeDescriptor descriptor = EditableResourceManager.getInstance().getDescriptor(node.getResource().getType(), "default.descriptor");
                masterAPI.sendMessage(ConsoleEventFactory.error(MessageFormat.format(GHMessages.TestDefinitionTransactionParser_actionNotSupportStartTime, descriptor.getDisplayType())));
            }
        }
        return null;
    }

    /**
     * Walks the preceding siblings looking for the previous action with an end timing point.
     * Timed section actions are skipped.
     */
    private String X_getEndAction(TestNode node, MasterAPI masterAPI) {
        // Searches backwards from the end section, so the nearest preceding action with an end
        // timing point closes the transaction.
        while ( (node  = node.getPreviousSibling() ) != null) {
            // Skip timed section names
            ActionDefinition ad = (ActionDefinition) node.getResource();
            if (ad instanceof BeginTimedSectionActionDefinition ||
                ad instanceof EndTimedSectionActionDefinition)
            {
                continue;
            }

            if (ad.hasEndTimingPoint()) {
                return ad.getTechnicalDescription();
            } else if (masterAPI != null) {
                EditableResourceTypeDescriptor descriptor = EditableResourceManager.getInstance().getDescriptor(node.getResource().getType(), "default.descriptor");
                masterAPI.sendMessage(ConsoleEventFactory.error(MessageFormat.format(GHMessages.TestDefinitionTransactionParser_actionNotSupportEndTime, descriptor.getDisplayType())));
            }
        }
        return null;
    }

    /**
     * Errors generated from parsing the action block will be reported to the listeners
     * of this object.
     */
    private void X_fireParseError(ActionDefinition timedSectionDef, String msg) {
        // Only the first message is kept, but every message still goes to every listener.
        if (m_firstError == null) {
            m_firstError = msg;
        }

        for (TransactionParseErrorListener l : m_listeners) {
            l.parseError(timedSectionDef, msg);
        }
    }

    /**
     * Extract the Transaction information from the supplied node and all it's children. If this
     * is not called repreatdly on the entire action work tree then the transaction information
     * will not be correct as transactions are represented as pairs of actions.
     */
    private void X_walkTree(TestNode node, MasterAPI masterAPI) throws TransactionParseException {
        // The tree is walked depth first in document order, parent before children. A begin
        // section is therefore recorded before any end section that comes after it. An end section
        // placed before its begin is reported as having no defined start.
        EditableResource er = node.getResource();
        if (er instanceof BeginTimedSectionActionDefinition) {
            // Create a TransactionDefinition.
            BeginTimedSectionActionDefinition beginSection = (BeginTimedSectionActionDefinition) er;
            final String beginSectionName = beginSection.getSectionName();
            final String beginSectionID = beginSection.getID();

            // The transaction has an ID, and a name, check to make sure that it was given one and
            // not already defined.
            if (beginSectionName == null || beginSectionName.trim().equals("")) { //$NON-NLS-1$
                X_fireParseError(beginSection, GHMessages.TestDefinitionTransactionParser_transactionGiven);
            } else if (m_transactions.containsKey(beginSectionID)) {
                X_fireParseError(beginSection, MessageFormat.format(GHMessages.TestDefinitionTransactionParser_transactionAlreadyBeenDefined, beginSectionName));
            } else {
                StartEndPair sep = new StartEndPair();
                sep.beginTSDef = beginSection;
                sep.startActionName = X_getStartAction(node, masterAPI);
                // A begin section with no following start action is not stored. Its end section
                // will then also report a missing start.
                if (sep.startActionName == null) {
                    X_fireParseError(beginSection, MessageFormat.format(GHMessages.TestDefinitionTransactionParser_couldNotFind, beginSectionName));
                } else {
                    m_transactions.put(beginSectionID, sep);
                    // we can't check for the end action here because it may not have been defined yet.
                }
            }
        } else if (er instanceof EndTimedSectionActionDefinition) {
            // Find the action that ends this transaction.
            EndTimedSectionActionDefinition endSection = (EndTimedSectionActionDefinition) er;
            String beginSectionID = endSection.getLinkedActionId();

            // The end section refers to its begin section by ID. If no action has that ID, the
            // name stays null and the missing-name error is reported.
            BeginTimedSectionActionDefinition beginSection = (BeginTimedSectionActionDefinition) m_testDef.getActionDefinitionFromID(beginSectionID);
            String beginSectionName = null;
            if (beginSection != null) {
                beginSectionName = beginSection.getSectionName();
            }
            StartEndPair sep = m_transactions.get(beginSectionID);

            if (beginSectionName == null || beginSectionName.trim().equals("")) { //$NON-NLS-1$
                X_fireParseError(endSection, GHMessages.TestDefinitionTransactionParser_transactionMustBeGivenAName);
            } else if (sep == null) {
                X_fireParseError(endSection, MessageFormat.format(GHMessages.TestDefinitionTransactionParser_transactionNotHaveADefinedStart, beginSectionName));
            } else if (sep.endActionName != null) {
                X_fireParseError(endSection, MessageFormat.format(GHMessages.TestDefinitionTransactionParser_transactionAlreadyHasEndDefined, beginSectionName));
            } else {
                sep.endActionName = X_getEndAction(node, masterAPI);
                if (sep.endActionName == null) {
                    X_fireParseError(endSection, MessageFormat.format(GHMessages.TestDefinitionTransactionParser_couldNotFindASuitable, beginSectionID));
                }
            }
        } 

        // Walk the tree looking for transactions
        for (int c = 0; c < node.getChildCount(); c++) {
            X_walkTree(node.getChild(c), masterAPI);
        }
    }

    /**
     * Returns a list of transactions defined in the test definition.
     * If there is an error parsing the supplied definition then
     * the errors will be reported to the listeners of
     * this object and an exception will be thrown with the first one.
     * 
     * Errors are not reported to the supplied master API but will be reported to
     * the listeners of this object.
     * 
     * @param testDef The test definition to parse for performance transactions.
     * @exception TransactionParseException Thrown if the definition
     * cannot be parsed.
     */
    public TransactionDefinition[] parse(TestDefinition testDef, MasterAPI masterAPI) throws TransactionParseException {
        // The transaction map and the first error are cleared here.
        m_testDef = testDef;
        m_transactions.clear();
        m_firstError = null;

        X_walkTree(testDef.getActionTree(), masterAPI);

        // Check that each transaction has an associated end action and return the array
        List<TransactionDefinition> tds = new ArrayList<TransactionDefinition>();
        // LinkedHashMap keeps insertion order, so transactions are returned in the order their
        // begin sections appear in the tree.
        for (String beginSectionID : m_transactions.keySet()) {
            BeginTimedSectionActionDefinition beginSection = (BeginTimedSectionActionDefinition) m_testDef.getActionDefinitionFromID(beginSectionID);
            String beginSectionName = null;
            if (beginSection != null) {
                beginSectionName = beginSection.getSectionName();
            }
            StartEndPair sep = m_transactions.get(beginSectionID);

            // A transaction without an end is reported but still added with a null end action
            // name. The exception below prevents the array from being returned.
            if (sep.endActionName == null) {
                X_fireParseError(sep.beginTSDef, MessageFormat.format(GHMessages.TestDefinitionTransactionParser_noEndOfTimedSection, beginSectionName));
            }

            // Add the transaction.
            tds.add(new TransactionDefinition(beginSectionName, sep.startActionName, sep.endActionName, sep.beginTSDef.isStatusAtTestEnd()));
        }

        // Every transaction is checked before throwing, so the listeners see all the problems. The
        // exception carries only the first message.
        if (m_firstError != null)
            throw new TransactionParseException(m_firstError);

        return tds.toArray(new TransactionDefinition[tds.size()]);
    }

    /**
     * Returns a list of transactions defined in the test definition.
     * If there is an error parsing the supplied definition then
     * the errors will be reported to the listeners of
     * this object and an exception will be thrown with the first one.
     * 
     * @param testDef The test definition to parse for performance transactions.
     * @return The transactions defined in the test definition.
     * @exception TransactionParseException Thrown if the definition
     * cannot be parsed.
     */
    public TransactionDefinition[] parse(TestDefinition testDef) throws TransactionParseException {
        // With no master API, unsupported actions skipped during the search produce no messages.
        return parse(testDef, null);
    }
}
