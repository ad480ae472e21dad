/*
 * Applies a WSDL schema and its formatter to a recorded message node. The start or end schema
 * settings come from the message exchange pattern properties of the monitored resource. apply
 * looks up the resource by monitor id and picks the schema name and root for the start or end
 * side. It returns without doing anything when a value is missing or the schema source is not of
 * WSDL type. Otherwise it builds field settings from the schema properties and runs
 * ApplyFormatterSchemaAndRoot on the node.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.soap;

import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.a3.a3utils.nodeformatters.ApplyFormatterSchemaAndRoot;
import com.talnoro.a3.soap.SOAPUtils;
import com.talnoro.a3.soap.wsdl.WSDLSchemaSource;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.schema.WSDLPartsSettings;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.utils.ContextInfo;

import java.util.Map;

public class SoapSchemaApplier {

    /**
     * isStart chooses the start-side schema name and root, and false chooses the end side. Each
     * guard below returns early and leaves the message untouched.
     */
    public static void apply(boolean isStart, String monitorId, MessageFieldNode message, IApplicationModel applicationModel, SchemaProvider schemaProvider) {
        MEPProperties mepProps = getMepProperties(monitorId, applicationModel);
        if (mepProps == null)
            return;

        String schemaName = getSchemaName(isStart, mepProps, schemaProvider);
        String schemaRoot = getSchemaRoot(isStart, mepProps);

        if (schemaName == null || schemaRoot == null)
            return;

        SchemaSource schemaSource = schemaProvider.getSourceBySchema(schemaName);
        // Only sources of the WSDL schema type go on, so any other schema type is skipped.
        if (schemaSource == null || !schemaSource.getType().equals(WSDLSchemaSource.WSDL_SCHEMA))
            return;

        Map<String, SchemaProperty> schemaProperties = getSchemaProps(schemaName, schemaRoot, schemaProvider);
        // The root id passed here is always the same value as schemaRoot, because getRootId reads
        // the same property as getSchemaRoot.
        MessageFieldNodeSettings settings = WSDLPartsSettings.getSettings(
                new DefaultMessageFieldNodeSettings(true, false, false, false, false, false), getRootId(isStart, mepProps), schemaName, schemaProperties);

        // The action gets a fresh, empty tag store and context, and it uses the node's own
        // expression.
        ApplyFormatterSchemaAndRoot action = new ApplyFormatterSchemaAndRoot(message, new DefaultTagDataStore(), new ContextInfo(), null, message.getExpression());
        action.apply(null, null, schemaProvider, settings, SOAPUtils.getFormatter(schemaProperties), schemaName, schemaRoot, schemaProperties);
    }

    private static MEPProperties getMepProperties(String monitorId, IApplicationModel applicationModel) {
        EditableResource resource = applicationModel.getEditableResource(monitorId);
        // Only Recordable resources carry these properties. Any other resource, or a missing one,
        // gives null, which makes apply stop.
        if (resource instanceof Recordable) {
            return ((Recordable) resource).getProperties();
        }
        return null;
    }

    private static String getSchemaName(boolean isStart, MEPProperties mepProps, SchemaProvider schemaProvider) {
        if (isStart) {
            return mepProps.getMEPStartSchemaName();
        }
        return mepProps.getMEPEndSchemaName();
    }

    private static Map<String, SchemaProperty> getSchemaProps(String schemaName, String schemaRoot, SchemaProvider schemaProvider) {
        return SOAPUtils.getSchemaProperties(schemaProvider.getSchema(schemaName), schemaRoot);
    }

    private static String getSchemaRoot(boolean isStart, MEPProperties mepProps) {
        if (isStart) {
            return mepProps.getMEPStartSchemaRoot();
        }
        return mepProps.getMEPEndSchemaRoot();
    }

    /**
     * Gives the same result as getSchemaRoot for both values of isStart.
     */
    private static String getRootId(boolean isStart, MEPProperties mepProps) {
        if (isStart) {
            return mepProps.getMEPStartSchemaRoot();
        }
        return mepProps.getMEPEndSchemaRoot();
    }

}
