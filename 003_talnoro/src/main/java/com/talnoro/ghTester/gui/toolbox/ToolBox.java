/*
 * Builds, once, a map from category names to sorted sets of ToolBoxItem, each wrapping a resource
 * factory, which the GUI reads by category ID. Resource templates come from named
 * EditableResourceManagerUtils groups. Action definitions come from ActionDefinitionRegistry for
 * each ActionDefinitionContainer and are also sorted into "Hidden Actions" and "all_actions".
 * Every set uses one comparator that orders by descriptor index, then by display type. The private
 * constructor fills the whole map when the class loads, so the map holds the registries' contents
 * as they were at that point.
 */
package com.talnoro.ghTester.gui.toolbox;

import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.ActionDefinitionContainer;
import com.talnoro.ghTester.tests.actions.model.ActionDefinitionRegistry;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.Indexable;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ToolBox {

    /**
     * Created eagerly during class initialisation, so the registries queried in X_build must
     * already be populated before ToolBox is first touched.
     */
    private static final ToolBox INSTANCE = new ToolBox();
    public static ToolBox getInstance() {
        return INSTANCE;
    }

    /**
     * Orders items by their "default.descriptor" descriptors. Because each TreeSet uses this
     * comparator to decide equality, two items it ranks as 0 count as one entry in a set.
     */
    private final Comparator<ToolBoxItem> compare = new Comparator<ToolBoxItem>() {
        @Override
        public int compare(ToolBoxItem first, ToolBoxItem second) {
            EditableResourceTypeDescriptor descriptorA = EditableResourceManager.getInstance().getDescriptor(first.getFactory().getType(), "default.descriptor");
            EditableResourceTypeDescriptor descriptorB = EditableResourceManager.getInstance().getDescriptor(second.getFactory().getType(), "default.descriptor");
            if (descriptorA instanceof Indexable && descriptorB instanceof Indexable) {
                Indexable indexA = (Indexable) descriptorA;
                Indexable indexB = (Indexable) descriptorB;
                // Example: indices 3 and 5 give -2, so the first item sorts ahead. Only when both
                // descriptors are Indexable is the index consulted at all.
                int dif = indexA.getIndex() - indexB.getIndex();
                if (dif != 0) {
                    return dif;
                }
            }
            // Reached when the indices are equal or when either descriptor is not Indexable. A mix
            // of indexed and unindexed items is then ordered by display type alone.
            return GeneralUtils.compareTo(descriptorA.getDisplayType(), descriptorB.getDisplayType());
        }
    };

    /**
     * A LinkedHashMap keeps insertion order. Because the action categories are inserted before the
     * put calls at the end of X_build, the order is TEST, STUB, ENV_TASK, Hidden Actions,
     * all_actions, Tests, General, and then the remaining resource groups.
     */
    private final Map<String, Set<ToolBoxItem>> m_categories = new LinkedHashMap<>();

    private ToolBox() {
        X_build();
    }

    /**
     * Returns null for an unknown ID. Otherwise it returns the stored set itself, so changes a
     * caller makes show up for every later caller.
     */
    public Set<ToolBoxItem> getCategory(String categoryID) {
        return m_categories.get(categoryID);
    }

    private void X_build() {
        Set<ToolBoxItem> tests = new TreeSet<ToolBoxItem>(compare);
        Set<ToolBoxItem> general = new TreeSet<ToolBoxItem>(compare);
        Set<ToolBoxItem> transports = new TreeSet<ToolBoxItem>(compare);
        Set<ToolBoxItem> testDataSets = new TreeSet<ToolBoxItem>(compare);
        Set<ToolBoxItem> performanceProfiles = new TreeSet<ToolBoxItem>(compare);
        Set<ToolBoxItem> schemas = new TreeSet<ToolBoxItem>(compare);
        Set<ToolBoxItem> environmentTasks = new TreeSet<ToolBoxItem>(compare);


        // Only the Tests and General groups skip templates that are not user-creatable. The groups
        // below add every template.
        for(EditableResourceFactory item : EditableResourceManagerUtils.getTemplatesOfGroup("Tests")) {
            if (item.isUserCreatable()) {
                tests.add(new ToolBoxItem(item));
            }
        }

        for(EditableResourceFactory item : EditableResourceManagerUtils.getTemplatesOfGroup("General")) {
            if (item.isUserCreatable()) {
                general.add(new ToolBoxItem(item));
            }
        }

        // Runs between the template loops and the final put calls, which is what places the action
        // categories first in the map's iteration order.
        X_populateActionDefinitionCategorys();

        for(EditableResourceFactory item : EditableResourceManagerUtils.getTemplatesOfGroup("Transports")) {
            transports.add(new ToolBoxItem(item));
        }

        for(EditableResourceFactory item : EditableResourceManagerUtils.getTemplatesOfGroup("Test Data Sets")) {
            testDataSets.add(new ToolBoxItem(item));
        }

        for(EditableResourceFactory item : EditableResourceManagerUtils.getTemplatesOfGroup("Performance Profiles")) {
            performanceProfiles.add(new ToolBoxItem(item));
        }

        for(EditableResourceFactory item : EditableResourceManagerUtils.getTemplatesOfGroup("Schemas")) {
            schemas.add(new ToolBoxItem(item));
        }

        for(EditableResourceFactory item : EditableResourceManagerUtils.getTemplatesOfGroup("Environment Tasks")) {
        	environmentTasks.add(new ToolBoxItem(item));
        }

        m_categories.put("Tests", tests);
        m_categories.put("General", general);
        m_categories.put("Transports", transports);
        m_categories.put("Test Data Sets", testDataSets);
        m_categories.put("Performance Profiles", performanceProfiles);
        m_categories.put("Schemas", schemas);
        m_categories.put("Environment Tasks", environmentTasks);
    }

    private void X_populateActionDefinitionCategorys() {
        Set<ToolBoxItem> allEnvironmentTaskActionToolbox;
        Set<ToolBoxItem> hiddenActionToolbox = new TreeSet<ToolBoxItem>(compare);
        Set<ToolBoxItem> allActionToolbox = new TreeSet<ToolBoxItem>(compare);
        allEnvironmentTaskActionToolbox = new TreeSet<ToolBoxItem>(compare);

        // TEST and STUB share both the hidden set and the all-actions set, so "all_actions"
        // gathers both containers.
        m_categories.put(ActionDefinitionContainer.TEST.name(), X_buildActionDefinitionToolboxCategory(ActionDefinitionContainer.TEST.name(), ActionDefinitionContainer.TEST, hiddenActionToolbox, allActionToolbox));
        m_categories.put(ActionDefinitionContainer.STUB.name(), X_buildActionDefinitionToolboxCategory(ActionDefinitionContainer.STUB.name(), ActionDefinitionContainer.STUB, hiddenActionToolbox, allActionToolbox));
        // ENV_TASK gets its own separate all-actions set, so environment-task actions never appear
        // in "all_actions". Its non-creatable actions still go into the shared "Hidden Actions"
        // set.
        m_categories.put(ActionDefinitionContainer.ENV_TASK.name(), X_buildActionDefinitionToolboxCategory(ActionDefinitionContainer.ENV_TASK.name(), ActionDefinitionContainer.ENV_TASK, hiddenActionToolbox, allEnvironmentTaskActionToolbox));

        m_categories.put("Hidden Actions", hiddenActionToolbox);
        m_categories.put("all_actions", allActionToolbox);
    }

    private Set<ToolBoxItem> X_buildActionDefinitionToolboxCategory(String categoryName, ActionDefinitionContainer container, Set<ToolBoxItem> hiddenActionToolbox, Set<ToolBoxItem> allActionToolbox) {
        Set<ToolBoxItem> testActionToolbox = new TreeSet<ToolBoxItem>(compare);

        Iterable<String> testActionTypes = ActionDefinitionRegistry.getInstance().getActionDefinitionTypes(container);
        X_populateActionDefinitionToolBoxCategorys(testActionTypes, testActionToolbox, hiddenActionToolbox, allActionToolbox);

        return testActionToolbox;
    }

    /**
     * Creates one ToolBoxItem for each action type and puts it into exactly one of the visible set
     * or the hidden set, depending on isUserCreatable. The same instance is always added to the
     * all-actions set as well.
     */
    private void X_populateActionDefinitionToolBoxCategorys(Iterable<String> actions, Set<ToolBoxItem> actionToolbox, Set<ToolBoxItem> hiddenActionToolbox, Set<ToolBoxItem> allActionToolbox) {
        for (Iterator<String> it = actions.iterator(); it.hasNext(); ) {
            EditableResourceFactory resourceFactory = ActionDefinitionRegistry.getInstance().getFactory(it.next());

            ToolBoxItem item = new ToolBoxItem(resourceFactory);
            if (resourceFactory.isUserCreatable()) {
                actionToolbox.add(item);
            } else {
                hiddenActionToolbox.add(item);
            }
            allActionToolbox.add(item);
        }
    }

}
