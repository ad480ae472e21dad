/*
 * Builds the runtime-settings panel for an iterating action's editor. Each control is bound both
 * ways to an IterateActionParameter: it is first loaded from the parameter, then listeners write
 * every user change back and call fireDirty so the editor is marked modified. The panel stacks
 * three bordered sections in one column: pacing, then the iteration-contributor and
 * continue-on-fail checkboxes, then iteration timings. The pacing rendering map is built once and
 * shared by every editor instance.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.gui.scenario.ExecutionPacingPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.pacing.PacingType;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AbstractIterateActionEditor<T extends AbstractIterateActionDefinition> extends AbstractActionEditor<T> {
        
    /**
     * Built once per class load from two message strings and handed to each pacing panel, so all
     * subclasses render pacing choices with the same labels.
     */
    private static final Map<PacingType, String> RENDERING_MAP = ExecutionPacingPanel.createPacingTypeRenderingMap(  GHMessages.AbstractIterateActionEditor_pauseBetween,GHMessages.AbstractIterateActionEditor_runIteration);
         
    /**
     * Kept for subclasses; getRuntimePanel binds to whatever parameter it is given, which need not
     * be this one.
     */
    protected final IterateActionParameter m_rpp;

    
    public AbstractIterateActionEditor(T def, IterateActionParameter iap) {
        super(def);
        m_rpp = iap;
    }
    
    protected JComponent getRuntimePanel(final IterateActionParameter rpp) {

        final JCheckBox continueOnFail = new JCheckBox(GHMessages.AbstractIterateActionEditor_continueOnFail);
        // The selection is set before the listener is attached, so loading the stored value does
        // not mark the editor dirty.
        continueOnFail.setSelected(rpp.isContinueOnFail());
        continueOnFail.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                rpp.setContinueOnFail(continueOnFail.isSelected());
                fireDirty();
            }
        });
        
        final JCheckBox iterationContributor = new JCheckBox(GHMessages.AbstractIterateActionEditor_createNewTest);
        iterationContributor.setSelected(rpp.isIterationContributor());
        iterationContributor.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                rpp.setIterationContributor(iterationContributor.isSelected());
                fireDirty();
            }
        });

        JPanel runtimePanel = new JPanel();
        // One fill column; rows 0, 2 and 4 hold the three sections and rows 1 and 3 are 5-pixel
        // gaps.
        runtimePanel.setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, }}));


        final ExecutionPacingPanel pacingPanel = new ExecutionPacingPanel(RENDERING_MAP);
        // All three pacing values are loaded before the panel listener is added, so initial
        // population fires no change; any later change copies all three back together.
        pacingPanel.setUsePacing(rpp.isUsePacing());
        pacingPanel.setPacingType(rpp.getPacingType());
        pacingPanel.setPacingTime(rpp.getPacingTime());
        pacingPanel.addPanelListener(new ExecutionPacingPanel.PacingPanelListener() {
            @Override
            public void panelChanged() {
                rpp.setUsePacing(pacingPanel.isPacing());
                rpp.setPacingType(pacingPanel.getPacingType());
                rpp.setPacingTime(pacingPanel.getPacingTime());
                
                fireDirty();
            }
        });
        pacingPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(GHMessages.AbstractIterateActionEditor_pacing));
        runtimePanel.add(pacingPanel, "0,0"); //$NON-NLS-1$
        
        // continue on fail, create new test.
        JPanel runtimeSettingsPanel = new JPanel(new TableLayout(new double[][]{  {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL}, 
                                                           {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
        runtimeSettingsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(GHMessages.AbstractIterateActionEditor_runtimeSetting));
        // Each checkbox spans columns 0 to 2 (preferred, 5-pixel gap, preferred) of its row,
        // leaving the last fill column as slack.
        runtimeSettingsPanel.add(iterationContributor, "0,0,2,0");
        runtimeSettingsPanel.add(continueOnFail, "0,2,2,2");
        runtimePanel.add(runtimeSettingsPanel, "0,2");
        
        // iteration timings
        IteratorTimingPanel itp = new IteratorTimingPanel(((AbstractIterateActionDefinition)getResource()).getTagDataStore());
        itp.setBorder(BorderFactory.createTitledBorder(GHMessages.AbstractIterateActionEditor_iterationTiming));
        new IteratorTimingPanelConnector(itp, rpp).connect();
        runtimePanel.add(itp, "0,4"); //$NON-NLS-1$
        itp.addPropertyChangeListener(new PropertyChangeListener() {
        	@Override
        	public void propertyChange(PropertyChangeEvent evt) {
        		// Only the timingsEdited property marks the editor dirty; other property changes
        		// fired by the panel, such as Swing's own bound properties, are ignored.
        		if( "timingsEdited".equals(evt.getPropertyName())) {
        			fireDirty();
        		}
        	}
        });

        return runtimePanel;
    }


}
