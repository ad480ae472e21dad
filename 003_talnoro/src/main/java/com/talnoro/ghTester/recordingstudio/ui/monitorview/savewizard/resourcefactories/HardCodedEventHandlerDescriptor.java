package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;

/**
 * Event handler descriptor for a hard-coded {@link Transaction}, grouped by the transaction's group.
 */
class HardCodedEventHandlerDescriptor extends AbstractEventHandlerDescriptor {
    public HardCodedEventHandlerDescriptor(final Transaction items, final Project project) {
        super(items, new DefaultProvider(project), project);
        // Computed once at construction; e.g. group 3 gives the grouping "3". Later changes to the
        // transaction's group are not seen.
        grouping = Integer.toString(items.getGroup());
    }
    @Override
    public void decorateTransition(final EventHandler transition) {
        // no decoration for hard-coded transitions
    }
    public String getGrouping() { return grouping; }
    private final String grouping;
}
