/*
 * Collects the objects a ComparatorControlComponent needs and passes itself to that component's
 * constructor. The constructor reads the values back through the package-private getters. The
 * delegate goes to AbstractComparatorBuilder, which supplies the remaining values the component
 * reads, such as the comparison model and the project.
 */
package com.talnoro.ghTester.gui.messagecomparison.control;

import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.messagecomparison.AbstractComparatorBuilder;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorActionFactory;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorBuilder;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorComponent;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorNodeStateFactory;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorTreeTableProvider;
import com.talnoro.ghTester.nls.GHMessages;

public class ComparatorControlComponentBuilder extends AbstractComparatorBuilder<ComparatorControlComponent> {

    private final ComparatorComponent component;
    private final FieldActionCategory fieldActionCategory;
    private final ComparatorActionFactory actionFactory;
    private final ComparatorNodeStateFactory stateFactory;
    private final ComparatorTreeTableProvider treeTableProvider;

    public ComparatorControlComponentBuilder(ComparatorBuilder<ComparatorComponent> delegate, ComparatorComponent component, FieldActionCategory fieldActionCategory, ComparatorActionFactory actionFactory,
            ComparatorNodeStateFactory stateFactory,
            ComparatorTreeTableProvider treeTableProvider) {
        super(delegate);

        // One check covers all five references, so the same exception message is used whichever
        // one is null. The delegate is not checked here.
        if (component == null || fieldActionCategory == null || actionFactory == null || stateFactory == null || treeTableProvider == null) {
            throw new IllegalArgumentException(GHMessages.ComparatorControlComponentBuilder_componentFieldActionCategory);
        }

        this.component = component;
        this.fieldActionCategory = fieldActionCategory;
        this.actionFactory = actionFactory;
        this.stateFactory = stateFactory;
        this.treeTableProvider = treeTableProvider;
    }

    /**
     * Each call creates a new, separately wired component from the same stored inputs; nothing is
     * cached.
     */
    @Override
    public ComparatorControlComponent build() {
        return new ComparatorControlComponent(this);
    }

    ComparatorComponent getComponent() {
        return component;
    }

    FieldActionCategory getFieldActionCategory() {
        return fieldActionCategory;
    }

    /**
     * This single action factory is shared by the statistics, repair and user-action panels, and
     * the component also installs a prompt-rule cache provider on it.
     */
    ComparatorActionFactory getActionFactory() {
        return this.actionFactory;
    }

    ComparatorNodeStateFactory getStateFactory() {
        return this.stateFactory;
    }

    ComparatorTreeTableProvider getTreeTableProvider() {
        return this.treeTableProvider;
    }
}
