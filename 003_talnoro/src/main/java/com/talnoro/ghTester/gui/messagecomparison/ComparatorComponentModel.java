/*
 * Keeps the state that one message comparator view is built from: the header and body comparison
 * models, the data source provider, the publish direction, the schema name, repairability and a
 * path to preselect. There are two notification paths. update swaps in new data and tells property
 * change listeners through MODEL_UPDATED, while fireModelsChanged forwards a ComparisonModelEvent
 * to the header and body models' own listeners. A field action category change walks both model
 * trees to restamp their nodes before firing on the second path. The diffs-only flag is static, so
 * every instance shares one value.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.lang.PropertyChangeProducer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Holds the comparison models and settings used by a message comparator.
 */
public class ComparatorComponentModel implements PropertyChangeProducer {

    /**
     * Property name fired by update; listeners registered for this name receive it.
     */
    public static final String MODEL_UPDATED = "model_updated";

    /**
     * Static, so setting it from one comparator changes what every other comparator reads.
     */
    private static boolean showDiffsOnly = false;

    public static boolean isShowDiffsOnlyPreference() {
        return showDiffsOnly;
    }

    public static void setShowDiffsOnlyPreference( final boolean showDiffsOnly) {
        ComparatorComponentModel.showDiffsOnly = showDiffsOnly;
    }

    /**
     * Fixed for the lifetime of the model; update replaces the comparison models and settings but
     * never the provider or pathToSelect.
     */
    private final ComparatorDataSourceProvider<?> dataSourceProvider;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport( this);
    private MessageComparisonModels comparisonModels;

    private boolean publisher;
    private String schemaName;
    private boolean repairable;
    private final String pathToSelect;


    ComparatorComponentModel( final ComparatorDataSourceProvider<?> dataSourceProvider, final MessageComparisonModels comparisonModels, final boolean publisher, final String schemaName, boolean repairable, String pathToSelect) {
		super();
        this.dataSourceProvider = dataSourceProvider;
        this.comparisonModels = comparisonModels;
        this.publisher = publisher;
        this.schemaName = schemaName;
        this.repairable = repairable;
        this.pathToSelect = pathToSelect;
	}

    public MessageComparisonModels getComparisonModels() {
        return comparisonModels;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener( listener);
    }

    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener( propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener( listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(propertyName, listener);
    }

    public boolean isRepairable() {
        return repairable;
    }

    public ComparatorDataSourceProvider<?> getDataSourceProvider() {
        return dataSourceProvider;
    }

    /**
     * Applies the field action category to every node of the header and body models and notifies their listeners.
     */
    public void onFieldActionCategoryChanged( FieldActionCategory category) {
        // The header tree is restamped before the body tree, and the event fires only after both
        // are done, so listeners never see one tree updated and the other not.
        updateMessageNodes(getComparisonModels().getHeaderModel().getRoot(), category);
        updateMessageNodes(getComparisonModels().getBodyModel().getRoot(), category);
        fireModelsChanged( ComparisonModelEvent.createFieldActionEvent());
    }

    /**
     * Passes the event on to the header and body models.
     */
    public void fireModelsChanged( ComparisonModelEvent event) {
        getComparisonModels().getHeaderModel().fireModelChanged(event);
        getComparisonModels().getBodyModel().fireModelChanged(event);
    }

    /**
     * Indicates whether the message has been published (true) or consumed (false)
     */
    boolean isPublisher() {
        return publisher;
    }

    /**
     * The selected field model schema
     */
    String getSchemaName() {
        return schemaName;
    }

    /**
     * Provides the path of the field to auto-select (if it exists)
     */
    String getPathToSelect() {
        return pathToSelect;
    }

    /**
     * Updates this model with the new data and fires a MODEL_UPDATED property change event.
     */
    void update(final MessageComparisonModels comparisonModels, final boolean publisher, final String schemaName, boolean repairable) {
        this.comparisonModels = comparisonModels;
        this.publisher = publisher;
        this.schemaName = schemaName;
        this.repairable = repairable;

        // Old value true and new value false always differ, so PropertyChangeSupport never
        // suppresses this event as unchanged.
        this.firePropertyChangeEvent( new PropertyChangeEvent( this, MODEL_UPDATED, true, false));
    }

    /**
     * Walks the merged tree depth-first. A node without left data keeps its category, but its
     * children are still visited. Only MergedMessageNode children are followed, so any other node
     * kind ends the descent. The state cache is invalidated after each category change so that
     * cached state is not reused with the old category.
     */
    private void updateMessageNodes( MergedMessageNode node, FieldActionCategory category) {
        if( node != null) {
            if( node.getLeftData() != null) {
                node.getLeftData().setFieldActionCategory( category);
                node.getStateManager().invalidateCache();
            }

            for (MessageFieldNode child : node.getChildren()) {
                if( child instanceof MergedMessageNode) {
                    updateMessageNodes( (MergedMessageNode)child, category);
                }
            }
        }
    }

    private void firePropertyChangeEvent( PropertyChangeEvent event) {
        this.changeSupport.firePropertyChange( event);
    }

}
