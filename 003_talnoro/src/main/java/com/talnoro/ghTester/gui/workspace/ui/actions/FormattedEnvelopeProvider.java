/*
 * Builds a FormattedEnvelope for the expected message of an action definition, choosing the
 * construction by runtime type. Message actions supply their own properties, and definitions that
 * already are envelopes are returned as they are. SQL query and stored procedure actions get a
 * default header plus a body taken from their properties. Any other type goes to the repair
 * message provider registry when the registry knows it, and a null or unknown definition yields
 * null.
 */
package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.FormattedEnvelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.repair.action.RepairMessageProviderRegistry;
import com.talnoro.ghTester.resources.gui.sql.storedprocedure.StoredProcedureActionDefinition;
import com.talnoro.ghTester.resources.gui.sql.storedprocedure.StoredProcedureActionProperties;
import com.talnoro.ghTester.resources.sql.SQLModelConvertor;
import com.talnoro.ghTester.resources.sql.SQLQueryActionDefinition;
import com.talnoro.ghTester.resources.sql.SQLQueryActionProperties;
import com.talnoro.type.NativeTypes;

/**
 * Responsible for providing a FormattedEnvelope object built from an ActionDefinition instance
 */
public class FormattedEnvelopeProvider {

    @SuppressWarnings("deprecation")
    public static FormattedEnvelope createFromTestAction(ActionDefinition ad) {
        // The type checks run before the registry lookup, so a registered type that is also one of
        // these classes takes the branch here.
        if (ad instanceof MessageActionDefinition)
            return ((MessageActionDefinition)ad).getDefinitionProperties();
        
        if (ad instanceof FormattedEnvelope) return (FormattedEnvelope)ad;
        
        if (ad instanceof SQLQueryActionDefinition){
        	return X_getSQLQueryActionProvider((SQLQueryActionDefinition) ad);
        }

        if(ad instanceof StoredProcedureActionDefinition){
            return X_getStoredProcedureActionProvider((StoredProcedureActionDefinition) ad);
        }
        
        // A new registry is created on every call that gets this far; the null check below covers
        // a null definition, which reaches this point because every instanceof test fails for it.
        RepairMessageProviderRegistry reg = new RepairMessageProviderRegistry();
        
        if (ad != null && reg.containsActionType(ad.getType())) {
        	return reg.createFormattedEnvelope(ad);
        }
        
        return null;
    }

	/**
	 * The body is the properties' out root. Unlike the SQL query case, no formatter id is passed
	 * to FormattedEnvelopes.create.
	 */
	private static FormattedEnvelope X_getStoredProcedureActionProvider(StoredProcedureActionDefinition ad) {
		StoredProcedureActionProperties properties = ad.getProperties();
		
		MessageFieldNode header = X_createDefaultHeader();
		
	    // Get message body
		final MessageFieldNode body = properties.getOutRoot();
		
		// Construct formatted envelope
		final FormattedEnvelope env = FormattedEnvelopes.create(header, body);
		return env;
	}
	
	/**
	 * Builds a new body with a null name, fills it from the query's data model, and then asks
	 * NodeFormatterManager for the formatter id matching that content, which the envelope records.
	 */
	private static FormattedEnvelope X_getSQLQueryActionProvider(SQLQueryActionDefinition ad) {

		SQLQueryActionProperties properties = (SQLQueryActionProperties) ad.getProperties();
		
	    // Get message body
		final MessageFieldNode body = SubscriberMessageFieldNodes.create(null, NativeTypes.MESSAGE.getInstance());

		SQLModelConvertor.setMessageFromModel (properties.getDataModel(), body);
		
		// Construct basic header
		MessageFieldNode header = X_createDefaultHeader();

		// Get default node formatter for body content
		NodeFormatterManager nfm = NodeFormatterManager.getInstance();
		String nodeFormatterIDForContent = nfm.getNodeFormatterIDForContent(body);
		
		// Construct formatted envelope
		final FormattedEnvelope env = FormattedEnvelopes.create(header, body, nodeFormatterIDForContent);
		return env;
	}

	/**
	 * The header is an empty-named message node holding one empty-named string child.
	 * ensureActionDefaults runs on the child before it is added and then on the header itself.
	 */
	private static MessageFieldNode X_createDefaultHeader() {
		// Construct basic header
		MessageFieldNode header = SubscriberMessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
		
		MessageFieldNode headerChild = SubscriberMessageFieldNodes.create("", NativeTypes.STRING.getInstance());
		MessageFieldNodes.ensureActionDefaults(headerChild);

		header.addChild(headerChild);
		MessageFieldNodes.ensureActionDefaults(header);
		
		return header;
	}
}
