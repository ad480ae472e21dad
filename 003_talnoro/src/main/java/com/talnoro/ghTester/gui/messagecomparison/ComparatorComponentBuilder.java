/*
 * Builds a ComparatorComponent together with the single model it shows. The constructor passes the
 * window builder to the superclass, rejects a null window provider, and then builds the model from
 * the data source that is current at that moment. It also wraps the window builder's field update
 * context in a mutable context and hands the window provider to the repair command factory. Each
 * call to build creates a new component that reads its model and contexts back from this builder.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.ghTester.gui.MessageFromProjectPathStrategy;
import com.talnoro.ghTester.gui.workspace.ui.actions.DefaultMutableFieldUpdateContext;
import com.talnoro.ghTester.gui.workspace.ui.actions.MutableFieldUpdateContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.Provider;

import java.awt.Window;

/**
 * Define a class that is able to build an {@link ComparatorComponent}.
 *
 */
public class ComparatorComponentBuilder extends AbstractComparatorBuilder<ComparatorComponent> {
    private final ComparatorComponentModel model;
    private final ComparatorWindowBuilder windowBuilder;
    private final Provider<Window> windowProvider;
    private final DefaultMutableFieldUpdateContext mutableFieldUpdateContext;

    /**
     * The superclass is set up from windowBuilder before the null check runs, so a null
     * windowProvider fails only after that setup, with an IllegalArgumentException.
     */
    ComparatorComponentBuilder(ComparatorWindowBuilder windowBuilder, Provider<Window> windowProvider) {
        super(windowBuilder);

        if (windowProvider == null) {
            throw new IllegalArgumentException(
                    GHMessages.ComparatorComponentBuilder_windowProvider);
        }

        this.windowBuilder = windowBuilder;
        this.windowProvider = windowProvider;
        // buildModel reads this.windowBuilder, so the assignment above must come first, or
        // buildModel would fail with a NullPointerException.
        this.model = buildModel();
        // The same wrapper instance is returned by every call to getMutableFieldUpdateContext.
        this.mutableFieldUpdateContext = new DefaultMutableFieldUpdateContext(windowBuilder.getFieldUpdateContext());
        getRepairCommandFactory().setWindowProvider(windowProvider);
    }
    
    @Override
    public MutableFieldUpdateContext getMutableFieldUpdateContext() {
        return mutableFieldUpdateContext;
    }

    /**
     * Get the component model for this builder.
     * @return the component model.
     */
    @Override
    public ComparatorComponentModel getComparatorComponentModel() {
        return model;
    }

    @Override
    public ComparatorComponent build() {
        return new ComparatorComponent(this);
    }

    /**
     * Get the provider of the parent window.
     * 
     * @return the parent window provider.
     */
    Provider<Window> getParentWindowProvider() {
        return windowProvider;
    }
    
    /**
     * Build the component model from the current data source.
     * 
     * @return the model.
     */
    private ComparatorComponentModel buildModel() {
        // The model is fixed to whichever data source is current when the builder is built, and
        // moving the provider on later does not rebuild it here.
        ComparatorDataSource<?> ds = windowBuilder.getDataSourceProvider().getCurrent();
        FormattedEnvelope expected = ds.getExpectedHandler().getExpected();

        // The project's default field action is looked up twice: once for this processing context
        // and once passed straight to ComparatorUtils.buildModel.
        FieldActionProcessingContext msgContext = new DefaultFieldActionProcessingContext(getFieldUpdateContext().getDefaultFieldAction(getProject()), getTagDataStore(), new MessageFromProjectPathStrategy(getProject()));
        MessageComparisonModels comparisonModels = ComparatorUtils.buildModel(ds, getFieldUpdateContext().getDefaultFieldAction(getProject()), msgContext, getProject(),
                        true);
        String pathToSelect;
        // A deep-link message path takes priority. For example, if the deep link carries a path,
        // that field is selected; if it is null, the field path from the update context is
        // selected instead.
        if (getDeepLink().getMessagePath() != null) {
            pathToSelect = getDeepLink().getMessagePath();
        } else {
            pathToSelect = getFieldUpdateContext().getFieldPath();
        }

        // The publisher and repairable flags come from the expected handler, and the schema name
        // comes from the body of the expected envelope.
        return new ComparatorComponentModel(windowBuilder.getDataSourceProvider(), comparisonModels, ds.getExpectedHandler().isPublisher(),
                expected.getBody().getSchemaName(), ds.getExpectedHandler().isRepairable(), pathToSelect);
    }
}
