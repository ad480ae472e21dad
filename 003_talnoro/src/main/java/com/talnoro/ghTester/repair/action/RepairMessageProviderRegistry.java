/*
 * Finds repair providers and expected-envelope factories for action definitions. It uses built-in
 * providers for a few action classes, and otherwise looks up console action provider extensions by
 * action type. All instances share one lazily loaded map of those extensions, keyed by type.
 */
package com.talnoro.ghTester.repair.action;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.SubscribeActionDefinition;
import com.talnoro.ghTester.gui.workspace.ui.actions.ConsoleActionItem;
import com.talnoro.ghTester.resources.gui.sql.storedprocedure.StoredProcedureActionDefinition;
import com.talnoro.ghTester.resources.sql.SQLQueryActionDefinition;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.EclipseUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry for repair message providers and formatted envelope factories,
 * looked up by action type from the console action provider extensions.
 */
public class RepairMessageProviderRegistry {
    /**
     * Stays null until the first lookup, and is filled only once after that.
     */
    private static Map<String, ConsoleActionItem> s_extensionItems;

    public boolean containsActionType(String type){
        return X_getExtensions().containsKey(type);
    }

    /**
     * Throws IllegalArgumentException in three cases: the type is not registered, the factory
     * cannot be instantiated (the CoreException is wrapped), or the factory returns null.
     */
    public FormattedEnvelope createFormattedEnvelope(ActionDefinition ad) throws IllegalArgumentException {
        String actionType = ad.getType();
        if (containsActionType(actionType)) {
            try {
                FormattedEnvelopeFactory instance = X_getExtensions().get(ad.getType()).getValueInstance();
                FormattedEnvelope createMessageValueProvider = instance.createFormattedEnvelope(ad);
                if (createMessageValueProvider != null){
                    return createMessageValueProvider;
                }
            } catch (CoreException e) {
                throw new IllegalArgumentException("The MessageValueProvider is not correct for " + ad.getType() + ". "
                        + e.getMessage() + ". Please check your plug-ins.");
            }
        }

        throw new IllegalArgumentException("No MessageValueProvider exists for " + ad.getType() + ". "
                + "Please check your plug-ins.");
    }

    /**
     * The instanceof checks run in order, so a definition that is a SubscribeActionDefinition
     * always gets the subscribe provider, even if it would also match a later branch. Case, SQL
     * query and stored procedure definitions get the default provider. Any other non-null
     * definition is looked up by type among the extensions. A null definition, an unregistered
     * type, or a factory that returns null all give null, so callers must handle null. A factory
     * that cannot be instantiated gives IllegalArgumentException instead.
     */
    public static RepairMessageProvider createRepairMessageProvider(ActionDefinition ad, A3Message a3Message, TagDataStore tagDataStore) {
        RepairMessageProviderRegistry reg = new RepairMessageProviderRegistry();

        if (ad instanceof SubscribeActionDefinition) {
            return new SubscribeActionDefinitionRepairMessageProvider((SubscribeActionDefinition) ad, a3Message, tagDataStore);
        } else if (ad instanceof CaseActionDefinition) {
            return new ActionDefinitionRepairMessageProvider<>(ad, a3Message, tagDataStore);
        } else if (ad instanceof SQLQueryActionDefinition) {
            // Query execute can only produce bodies on received message
            // but these are also sorta results (they are a list of entities not
            // field nodes - so we will just use the default repair behaviour
            return new ActionDefinitionRepairMessageProvider<>(ad, a3Message, tagDataStore);
        } else if (ad instanceof StoredProcedureActionDefinition) {
            // Query execute can only produce bodies on received message
            // but these are also sorta results (they are a list of arguments/results - so we will just use the default repair behaviour
            return new ActionDefinitionRepairMessageProvider<>(ad, a3Message, tagDataStore);
        } else if (ad != null) {
            String actionType = ad.getType();

            if (reg.containsActionType(actionType)) {
                try {
                    RepairMessageProviderFactory instance = X_getExtensions().get(actionType).getRepairInstance();
                    RepairMessageProvider createRepairProvider = instance.createRepairMessageProvider(ad, a3Message, tagDataStore);
                    if (createRepairProvider == null){
                        return null;
                    }
                    return createRepairProvider;
                } catch (CoreException e) {
                    throw new IllegalArgumentException("The MessageRepairMessageProvider is not correct for " + actionType+ ". "
                            + e.toString() + ". Please check your plug-ins.");
                }
            }
        }

        return null;
    }


    /**
     * Synchronized so that concurrent first calls load the extension points only once. Once
     * loaded, the map is never rebuilt, so extensions registered later are not seen.
     */
    private static synchronized Map<String, ConsoleActionItem> X_getExtensions(){
        if (s_extensionItems != null){
            return s_extensionItems;
        }
        s_extensionItems = new HashMap<String, ConsoleActionItem>();
        IConfigurationElement[] extensions = EclipseUtils.getConfigurationElementsFor("com.talnoro.ghTester.consoleActionProviderExtensions");
        for (IConfigurationElement element : extensions){
            try{
                // An element that throws while being wrapped is printed and skipped, and loading
                // continues. If two elements have the same type, the one read later replaces the
                // earlier entry.
                ConsoleActionItem mvpItem = new ConsoleActionItem(element);
                s_extensionItems.put(mvpItem.getType(), mvpItem);
            }catch(Throwable exception){
                exception.printStackTrace();
            }
        }

        return s_extensionItems;
    }
}
