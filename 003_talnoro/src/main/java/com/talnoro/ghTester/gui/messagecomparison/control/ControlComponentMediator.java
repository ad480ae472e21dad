/*
 * Connects the comparator's control panel to the comparison view. The constructor registers a
 * property-change listener on the control component, and each named event either moves the data
 * source provider to the next or previous difference, re-reads the current one, or switches the
 * field action category. Navigation and overwrite events all end in rebuildModel. That method
 * points the shared mutable field update context at the new data source's action and builds a
 * processing context from the selected category and the project's tag store. It then installs a
 * freshly built model in the comparator component. Selected-difference notifications travel the
 * other way, from the mediator to the control component.
 */
package com.talnoro.ghTester.gui.messagecomparison.control;

import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.ghTester.gui.MessageFromProjectPathStrategy;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorComponent;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorDataSource;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorDataSourceProvider;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorRepairCommandFactory;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorUtils;
import com.talnoro.ghTester.gui.messagecomparison.MergedMessageNode;
import com.talnoro.ghTester.gui.messagecomparison.NavigationStateNotifier;
import com.talnoro.ghTester.gui.workspace.ui.actions.MutableFieldUpdateContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ControlComponentMediator implements NavigationStateNotifier {

    private final ComparatorComponent comparatorComponent;
    private final ComparatorControlComponent controlComponent;
    private final ComparatorDataSourceProvider<?> dataSourceProvider;
    private final MutableFieldUpdateContext mutableFieldUpdateContext;
    private final ComparatorRepairCommandFactory repairCommandFactory;
    private final Project project;

    public ControlComponentMediator( ComparatorComponent comparatorComponent,
                                     ComparatorControlComponent controlComponent,
                                     ComparatorDataSourceProvider<?> dataSourceProvider,
                                     MutableFieldUpdateContext mutableFieldUpdateContext,
                                     ComparatorRepairCommandFactory repairCommandFactory,
                                     Project project ) {
        this.comparatorComponent = comparatorComponent;
        this.controlComponent = controlComponent;
        this.dataSourceProvider = dataSourceProvider;
        this.mutableFieldUpdateContext = mutableFieldUpdateContext;
        this.repairCommandFactory = repairCommandFactory;
        this.project = project;
        // Registered last, after every field is assigned, because the listener reads those fields.
        addListener();
    }

    @Override
    public void selectedDifferenceChanged( MergedMessageNode node ) {
        // Relays the selection so the control component can reflect the node now selected.
        controlComponent.selectedDifferenceChanged( node );
    }

    private void addListener() {
        controlComponent.addPropertyChangeListener( new PropertyChangeListener() {
            @Override
            public void propertyChange( PropertyChangeEvent event ) {
                if ( isEvent( event, "down_button" ) ) {
                    // Repeating nodes are processed only when the next data source has not been
                    // visited yet. Java evaluates arguments left to right, so the visited flag is
                    // read before next() moves the provider.
                    rebuildModel( !dataSourceProvider.hasNextBeenVisited(), dataSourceProvider.next() );

                } else if ( isEvent( event, "up_button" ) ) {
                    rebuildModel( !dataSourceProvider.hasPreviousBeenVisited(), dataSourceProvider.previous() );

                } else if ( isEvent( event, "expected_message_overwritten" ) ) {
                    // After an overwrite the same data source is rebuilt, with repeating-node
                    // processing turned off.
                    rebuildModel( false, dataSourceProvider.getCurrent() );

                } else if ( isEvent( event, "field_action_type_changed" ) ) {
                    // A category change does not rebuild the model. It updates the existing model,
                    // refreshes the left trees and the view, and then gives the repair command
                    // factory the same category.
                    comparatorComponent.getModel().onFieldActionCategoryChanged((FieldActionCategory) event.getNewValue());
                    comparatorComponent.updateLeftTrees();
                    comparatorComponent.update();
                    repairCommandFactory.setCategory((FieldActionCategory)event.getNewValue());
                }
            }

            private boolean isEvent( PropertyChangeEvent event, String name ) {
                // Matching is by exact property name, and any other event name is ignored.
                return event.getPropertyName().equals( name );
            }
        } );
    }

    private void rebuildModel( boolean processRepeatingNodes, ComparatorDataSource<?> dataSource ) {
        // Set before the context is used below for the tag store and handed to the new model.
        mutableFieldUpdateContext.setActionResourceId(dataSource.getExpectedHandler().getActionDefinition().getID() );
        // The category comes from the control's current selection rather than from an event, so
        // navigating keeps whatever category is selected.
        FieldActionCategory category = controlComponent.getSelectedFieldActionCategory();

        TagDataStore tagDataStore = mutableFieldUpdateContext.getTagDataStore( project );
        FieldActionProcessingContext faProcessingContext = new DefaultFieldActionProcessingContext(category, tagDataStore, new MessageFromProjectPathStrategy( project) );

        // The expected handler supplies the publisher flag, the expected body's schema name and
        // whether repair is allowed.
        comparatorComponent.setModel(
                ComparatorUtils.buildModel(dataSource, category, faProcessingContext, project, processRepeatingNodes),
                tagDataStore,
                project, dataSource.getExpectedHandler().isPublisher(),
                dataSource.getExpectedHandler().getExpected().getBody().getSchemaName(),
                dataSource.getExpectedHandler().isRepairable(),
                mutableFieldUpdateContext);
    }
}
