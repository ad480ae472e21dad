/*
 * Console event for a test action that needed test data values a data set did not have. It stores
 * the data set ID and a map of missing references and writes them into a "missing" element, which
 * its deserialiser reads back. Its default action is an AddDataConsoleEvent for that data set and
 * map, and its quick fixes offer that action plus the inherited default action.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.google.common.base.Function;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Action;

import nu.xom.Attribute;
import nu.xom.Element;

public class MissingDataConsoleEvent extends TestActionConsoleEvent {

    private static final String ATTRIBUTE_DATASET = "dataset"; //$NON-NLS-1$

    public static final String MISSING_ELEMENT_NAME = "missing"; //$NON-NLS-1$

    private final Map<String, String> missing;
    private final String dataset;

    /*
     * Message contents:
     *  -- missing: Test data reference map
     *  -- dataset: ID of data set containing the missing values
     */
    static final ConsoleEventFactory.ConsoleEventDeserialiser MISSING_DESERIALISER = new ConsoleEventFactory.ConsoleEventDeserialiser() {

        @Override
        public ConsoleEvent deserialize(Element element, ConsoleEventDeserialiseContext context) {
            // LinkedHashMap keeps the entries in the order readMap adds them.
            Map<String, String> map = new LinkedHashMap<String, String>();
            ConsoleEventFactory.readMap(element.getFirstChildElement(MISSING_ELEMENT_NAME), map);

            // Restored events get IDENTITY_RENDERER, while the public constructor passes
            // PREFIX_RENDERER. The dataset attribute is read from the same missing child that the
            // map came from.
            return new MissingDataConsoleEvent(
                            IDENTITY_RENDERER,
                            ConsoleEventFactory.readTime(element),
                            ConsoleEventFactory.readLevel(element),
                            ConsoleEventFactory.readText(element),
                            context.getDescriptor(),
                            context.getTestResourceID(),
                            element.getFirstChildElement(MISSING_ELEMENT_NAME).getAttributeValue(ATTRIBUTE_DATASET),
                            map);
        }
    };

    /**
     * Stamps the event with the current time and the prefix renderer; the private constructor
     * takes both from the caller, for deserialisation.
     */
    public MissingDataConsoleEvent(ConsoleEventType level, String message, ActionDefinitionDescriptor descriptor, String resource, String tstDataSetID, Map<String, String> missing) {
        this(PREFIX_RENDERER, new Date(), level, message, descriptor, resource, tstDataSetID, missing);
    }

    private MissingDataConsoleEvent(Function<ConsoleEvent, String> renderer,
            Date timestamp,
            ConsoleEventType level,
            String message,
            ActionDefinitionDescriptor descriptor,
            String resource,
            String tstDataSetID, Map<String, String> missing) {
        super(renderer, timestamp, level, message, descriptor, resource);
        this.dataset = tstDataSetID;
        this.missing = missing;
    }

    @Override
    public Action[] getSupportedQuickFixActions(IWorkbenchWindow window, GHTesterWorkspace workspace) {
        // Index 0 is this class's add-data action and index 1 is the superclass's default action,
        // so the add-data fix comes first.
        return new Action[] { getConsoleDefaultAction(window, workspace), super.getConsoleDefaultAction(window, workspace) };
    }

    @Override
    public Action getConsoleDefaultAction(IWorkbenchWindow window, GHTesterWorkspace workspace) {
        // Builds a new action on each call from the workspace's project, the stored data set and
        // the missing map.
        return new AddDataConsoleEvent(workspace.getProject(), dataset, missing);
    }

    @Override
    public Element getContextElement() {
        Element ms = new Element(MISSING_ELEMENT_NAME);
        // Mirrors the deserialiser: the data set goes in the dataset attribute, and writeMap puts
        // the map into the same element.
        ms.addAttribute(new Attribute(ATTRIBUTE_DATASET, dataset));

        ConsoleEventFactory.writeMap(ms, missing);
        return ms;
    }

}
