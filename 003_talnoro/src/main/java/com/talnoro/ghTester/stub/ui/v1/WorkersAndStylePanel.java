/*
 * A panel where the user enters a worker count as tag-aware text and picks one of three stub
 * styles from a combo box. The description of the chosen style is shown alongside. The constructor
 * creates the fields, lays them out and fills the description, and only then attaches the item
 * listener. After that, each selection change enables or disables the workers field by whether the
 * style is threaded, and rewrites the description.
 */
package com.talnoro.ghTester.stub.ui.v1;

import com.talnoro.ghTester.gui.StubStyle;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.LookAndFeelTweaks;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;

public class WorkersAndStylePanel extends JPanel {

    private static final String WORKERS_FIELD_TOOLTIP = GHMessages.WorkersAndStylePanel_workersFieldTooltip;

    private final ScrollingTagAwareTextField workers;

    /**
     * Shared by all instances, this renderer shows each entry by its StubStyle name. It casts
     * every value to StubStyle, so the combo may hold only StubStyle items.
     */
    private static ListCellRenderer behaviourStyleRenderer = new DefaultListCellRenderer() {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            return super.getListCellRendererComponent(list, ((StubStyle) value).getName(), index, isSelected, cellHasFocus);
        }
    };

    private final JComboBox styleSelector;

    private final JTextArea styleDescription;

    public WorkersAndStylePanel(TagDataStore tds) {

        workers = new ScrollingTagAwareTextField(tds);
        // The combo must exist before refreshDescription runs, because that reads the current
        // selection. Adding the first item to an empty JComboBox selects it, so getStyle is not
        // null here.
        styleSelector = getStyleCombo();
        styleDescription = new JTextArea();
        LookAndFeelTweaks.makeMultilineLabel(styleDescription);

        build();
        // Listeners are attached after this first refresh, so the starting description is set
        // directly rather than through an item event. The workers field's enabled state is changed
        // only on later selection changes.
        refreshDescription();
        addListeners();

    }

    public void setWorkersText(String text) {
        workers.setText(text);
    }

    public String getWorkersText() {
        return this.workers.getText();
    }

    public StubStyle getStyle() {

        return (StubStyle) styleSelector.getSelectedItem();

    }

    public void setStyle(StubStyle style){
        // Choosing a different item fires the item listener, which updates the workers field and
        // the description.
        styleSelector.setSelectedItem(style);
    }

    private void addListeners() {

        this.styleSelector.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {

                // JComboBox sends both a deselect and a select event per change, so this runs
                // twice. Each run reads the current selection and ends in the same state.
                updateStyleRelatedState();

            }
        });

    }

    private void updateStyleRelatedState() {

        workers.setEnabled(getStyle().isStyleThreaded());
        refreshDescription();

    }

    private void build() {

        workers.setToolTipText(WORKERS_FIELD_TOOLTIP);
        // Fixes the preferred width at 75 pixels. The height is taken from the field's size at
        // this moment, before the panel has been laid out.
        workers.setPreferredSize(new Dimension(75, workers.getHeight()));

        // Columns alternate content and 5-pixel gaps, so content sits in columns 0, 2, 4, 6 and 8,
        // and column 8 takes the leftover width. Rows are a preferred row, a 5-pixel gap and a
        // filling row.
        setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0,
                TableLayout.FILL },
                { TableLayout.PREFERRED, 5.0, TableLayout.FILL } }));

        add(new JLabel(GHMessages.WorkersAndStylePanel_workers), "0,0");
        add(workers, "2,0");
        add(new JLabel(GHMessages.WorkersAndStylePanel_style), "4,0");
        add(styleSelector, "6,0");
        // "8,0,8,2" spans column 8 from row 0 to row 2, so the description runs the full height
        // while the other controls share the top row.
        add(styleDescription, "8,0,8,2");

    }

    private JComboBox getStyleCombo() {

        JComboBox jcb = new JComboBox();

        jcb.addItem(StubStyle.ONE_TO_ONE);
        jcb.addItem(StubStyle.ONE_TO_ONE_LOOPING);
        jcb.addItem(StubStyle.MANY_TO_ONE);

        jcb.setRenderer(behaviourStyleRenderer);

        return jcb;

    }

    private void refreshDescription() {
        // Relies on a style being selected, since getStyle's result is dereferenced.
        this.styleDescription.setText(getStyle().getDescription());
    }

}
