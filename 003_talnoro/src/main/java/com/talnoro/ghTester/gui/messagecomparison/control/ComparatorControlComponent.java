/*
 * Assembles the control strip of a message comparison as one horizontally scrolling row: a
 * tree-action area, an expected-message chooser, a statistics key, repair buttons and user-action
 * buttons. Every input comes from ComparatorControlComponentBuilder. The constructor creates the
 * parts in dependency order, then builds the layout and attaches listeners. Property changes from
 * the expected-message control and the repair panel are re-fired to this object's own listeners.
 * Each model_updated event re-registers the statistics panel with the comparison models and
 * re-applies whether repair is allowed.
 */
package com.talnoro.ghTester.gui.messagecomparison.control;

import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorComponentModel;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorDataSourceProvider;
import com.talnoro.ghTester.gui.messagecomparison.MergedMessageNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.PropertyChangeProducer;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class ComparatorControlComponent implements PropertyChangeProducer {

    private final ComparatorComponentModel model;
    private final ComparatorDataSourceProvider<?> dataSourceProvider;
    private final TreeActionComponent treeActionComponent;
    private final ExpectedMessageControl expectedMessageControl;
    private final ComparatorStatisticsPanel statisticsPanel;
    private final TestRepairButtonPanel repairButtonPanel;
    private final UserActionButtonPanel userButtonPanel;
    private final ControlComponentMediator mediator;

    /**
     * Listeners added here receive the events forwarded by changeListener, with this component as
     * their source.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final PropertyChangeListener changeListener = new ChangeListener();
    private final JComponent component;

    ComparatorControlComponent(ComparatorControlComponentBuilder builder) {
        this.model = builder.getComparatorComponentModel();
        this.dataSourceProvider = model.getDataSourceProvider();

        this.treeActionComponent = new TreeActionComponent( model , builder.getTreeTableProvider());
        this.expectedMessageControl = new ExpectedMessageControl( this.dataSourceProvider, builder.getFieldActionCategory() );
        this.statisticsPanel = new ComparatorStatisticsPanel(builder.getStateFactory(), builder.getActionFactory() );
        this.repairButtonPanel = new TestRepairButtonPanel(builder.getActionFactory(), model.isRepairable());
        // The repair panel must already exist at this point, because it supplies the prompt-rule
        // cache provider for the shared action factory. Its button width is then reused so the
        // user-action buttons are sized to match.
        builder.getActionFactory().setPromptRuleCacheProvider( this.repairButtonPanel.createPromptRuleCacheProvider() );
        this.userButtonPanel = new UserActionButtonPanel(builder.getActionFactory().getUserActionFactory(), this.repairButtonPanel.getButtonWidth());

        // The mediator receives this component together with the builder's host component, the
        // data sources, the mutable-field update context, the repair command factory and the
        // project.
        mediator = new ControlComponentMediator(
                builder.getComponent(), this,
                dataSourceProvider,
                builder.getMutableFieldUpdateContext(),
                builder.getRepairCommandFactory(), builder.getProject()
                );

        // build runs only after every sub-panel exists, since it places each of them. Listeners
        // are attached after that.
        this.component = build();

        addListeners();

    }

    public JComponent getComponent() {
        return this.component;
    }

    public FieldActionCategory getSelectedFieldActionCategory() {
        return expectedMessageControl.getSelectedFieldActionCategory();
    }

    public ControlComponentMediator getMediator() {
        return mediator;
    }

    /**
     * Refreshes the statistics totals; the panel itself defers this work to the Swing event
     * thread.
     */
    public void update() {
        statisticsPanel.updatePanel();
    }

    public void selectedDifferenceChanged(MergedMessageNode difference) {
        statisticsPanel.selectedDifferenceChanged(difference);
    }

    public void saveState() {
        repairButtonPanel.saveState();
    }

    /**
     * Restores the repair panel first, then the tree-action component, whereas saveState saves
     * only the repair panel.
     */
    public void restoreState() {
        repairButtonPanel.restoreState();
        treeActionComponent.restoreState();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }

    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(propertyName, l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(l);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(propertyName, l);
    }

    /**
     * Uses six columns in one full-height row. Columns 0 to 2 and 4 to 5 take their preferred
     * widths, while the empty column 3 fills the leftover space and pushes the repair and action
     * panels to the right edge.
     */
    private JComponent build(){
        double fill = TableLayout.FILL;
        double wrap = TableLayout.PREFERRED;
        JComponent panel = new JPanel(new TableLayout(new double[][]{{wrap, wrap, wrap, fill, wrap, wrap}, {fill}}));
        panel.add( this.treeActionComponent.getComponent(), "0,0" );
        panel.add( buildExpectedComponent(), "1,0" );
        panel.add( createTitledPanel(GHMessages.ComparatorControlComponent_key, this.statisticsPanel),"2,0");
        panel.add(  createTitledPanel(GHMessages.ComparatorControlComponent_repair, this.repairButtonPanel),"4,0");
        panel.add(  createTitledPanel(GHMessages.ComparatorControlComponent_action, this.userButtonPanel),"5,0");
        return wrapWithScrollPane(panel);
    }

    private JComponent wrapWithScrollPane( JComponent comp ) {
        JScrollPane scrollPane = new JScrollPane( comp );

        // The view never scrolls vertically, so the row keeps the viewport height. The horizontal
        // bar is always shown so the right-hand panels can be reached when space is narrow.
        scrollPane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER );
        scrollPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS );

        return scrollPane;
    }

    private JComponent buildExpectedComponent() {
        expectedMessageControl.addPropertyChangeListener(changeListener);
        JComponent titledPanel = createTitledPanel( GHMessages.ComparatorControlComponent_expectedMessage, expectedMessageControl.getComponent() );
        // With fewer than two data sources, for example one or none, the whole titled panel is
        // disabled. Its property listener is still registered either way.
        if (this.dataSourceProvider.size() < 2) {
            GeneralGUIUtils.setEnabled(titledPanel, false);
        }
        return titledPanel;
    }

    private void addListeners() {
        addComparisonModelListener();
        // On model_updated, the statistics panel is added to whatever comparison models the model
        // returns at that moment. The repair panel is then enabled or disabled to match
        // isRepairable.
        model.addPropertyChangeListener("model_updated", new PropertyChangeListener() {
            
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                addComparisonModelListener();
                repairButtonPanel.setEnabled(model.isRepairable());
            }
        });
        
        repairButtonPanel.addPropertyChangeListener(changeListener);
    }
    
    private void addComparisonModelListener() {
        model.getComparisonModels().addComparisonModelStatusListener( statisticsPanel );
    }

    private JComponent createTitledPanel( String title, Component component ) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder( BorderFactory.createTitledBorder(title) );
        panel.add( component, BorderLayout.CENTER );
        return panel;
    }

    /**
     * Re-fires each received event from this component with the same name and old and new values.
     * PropertyChangeSupport drops the event when the old and new values are equal and not null.
     */
    private final class ChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            ComparatorControlComponent.this.changeSupport.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
        }

    }
}
