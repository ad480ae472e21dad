/*
 * Links items that a monitor's grouper places together, so that the actions of later items in a
 * group point to the action of the group's first item. The constructor first splits the given
 * groups by monitor data and then regroups each part with that monitor's extension grouper,
 * filling an identity map from linking item to target item. linkActions then walks item/action
 * pairs in list order, recording the action IDs of target items and giving each LinkedAction of a
 * linking item its target's ID.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.LinkedAction;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.Resolver;
import com.talnoro.ghTester.recordingstudio.model.ResolverFactory;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ItemGroupers;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardContributionProvider;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardExtensionFactory;
import com.talnoro.utils.Iterables;
import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A linker that links the actions of items which the monitor's item grouper
 * places in the same group to the action of the first item of that group.
 *
 */
public class DefaultActionDefinitionLinker implements ActionDefinitionLinker {

    /**
     * Maps each linking item to its target item. Keys and values are compared by reference, so
     * equal but distinct items stay separate, and containsValue is a linear scan.
     */
    private final Map<RecordingStudioWizardItem, RecordingStudioWizardItem> links = new IdentityHashMap<>();

    /**
     * @param groups
     *            groups of items
     * @param project
     *            a project
     */
    public DefaultActionDefinitionLinker(final Collection<List<RecordingStudioWizardItem>> groups, final Project project) {
        // pool together identical monitors (just in case, so we don't break
        // across monitors)
        final Collection<Collection<RecordingStudioWizardItem>> list = new ArrayList(); 
        // Splitting by monitor data here means the later per-monitor grouping never joins items
        // from different monitors.
        for(final List<RecordingStudioWizardItem> group : groups){
            list.addAll(ItemGroupers.BY_MONITOR_DATA.group(group));
        }
        generateLinks(list, project);
    }

    private void generateLinks(final Iterable<Collection<RecordingStudioWizardItem>> groups, final Project project){
        final Resolver<Recordable> resolver = ResolverFactory.createCachedResolver(ResolverFactory.createRecordableResolver(project));

        for(final Collection<RecordingStudioWizardItem> items : groups){
            //because of the above grouping
            final String source = Iterables.getFirst(items).getSource();
            // The first item's source is resolved to pick the monitor whose extension factory
            // supplies the grouper.
            final Recordable eventSource = resolver.resolve(source);
            final RecordingStudioWizardExtensionFactory factory = RecordingStudioWizardContributionProvider.getFactoryForMonitor(project, eventSource);

            for(final List<RecordingStudioWizardItem> group : factory.createItemGrouper(project).group(items, RecordingStudioWizardItem.TO_RECORDED_EVENT)){
                // The first item of each group becomes the target. Example: the group [x, y, z]
                // records y→x and z→x, while a single-item group records nothing.
                RecordingStudioWizardItem firstItem = null;
                for(final RecordingStudioWizardItem item : group){
                    if(firstItem == null){
                        firstItem = item;
                        continue;
                    }
                    this.links.put(item, firstItem);
                }
            }
        }
    }

    @Override
    public void linkActions(final List<PairValue<RecordingStudioWizardItem, ActionDefinition>> itemActionPairs) {
        // Target IDs are filled in as the list is walked. A linking item's pair must therefore
        // come after its target's pair, or the lookup below finds no ID and null is set.
        final Map<RecordingStudioWizardItem, String> linkedToActionIds = new HashMap<>();
        for(final PairValue<RecordingStudioWizardItem, ActionDefinition> pair : itemActionPairs){
            final RecordingStudioWizardItem item = pair.getFirst();
            final ActionDefinition action = pair.getSecond();
            // Checking the target role before the linking role means an item that is both has its
            // own ID recorded first.
            if(isBeingLinkedTo(item)){
                linkedToActionIds.put(item,action.getID());
            }
            // Only LinkedAction instances can carry a link; other action types of linking items
            // are left unchanged.
            if((action instanceof LinkedAction) && isLinking(item)){
                final String linkId = linkedToActionIds.get(getLinkedItem(item));
                ((LinkedAction)action).setLinkedActionId(linkId);
            }
        }
    }

    private RecordingStudioWizardItem getLinkedItem(final RecordingStudioWizardItem item) {
        return this.links.get(item);
    }

    private boolean isBeingLinkedTo(final RecordingStudioWizardItem item) {
        return this.links.containsValue(item);
    }

    private boolean isLinking(final RecordingStudioWizardItem item) {
        return this.links.containsKey(item);
    }
}
