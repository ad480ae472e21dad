package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.eclipse.swt.widgets.Button;
import com.talnoro.ghTester.gui.messagecomparison.MessageComparatorTreeTable.Side;
import com.talnoro.ghTester.gui.workspace.preferences.MessageComparisonPreferencesEnum;
import com.talnoro.utils.GeneralUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class MessageComparisonStatisticsPanel extends JPanel implements ComparisonModelListener {
    private final MessageComparisonStateFactory m_stateFactory;
    private final MessageComparisonActionFactory m_actionFactory;
    private final List<StatisticController> m_controllers = Collections.synchronizedList(new ArrayList<StatisticController>()) ;
    private StatisticController m_totalKey;
    private StatisticController m_ignoreKey;
    private boolean m_layoutComplete = false;

    /**
     * Constructor.
     *
     * @param stateFactory
     *            the factory used to access comparison states.
     * @param actionFactory
     *            the factory that produces each of the actions that are used to
     *            change focus in the trees.
     *
     */
    public MessageComparisonStatisticsPanel(MessageComparisonStateFactory stateFactory, MessageComparisonActionFactory actionFactory) {
        if (stateFactory == null) {
            throw new IllegalArgumentException("@param factory cannot be null");
        }

        m_stateFactory = stateFactory;
        m_actionFactory = actionFactory;

        X_initialize();
    }

    /**
     * Initializes the panel. Creates each of the statistic display types that
     * will show summary information about the difference sources that were
     * found. Also creates the layout for these.
     */
    private void X_initialize() {
        ComparisonState[] allPossibleComparisonSates = m_stateFactory.getAllPossibleComparisonSates();
        for (ComparisonState state : allPossibleComparisonSates) {
            StatisticController controller = new StatisticController(state);

            // layoutLabels reads m_ignoreKey, so an IGNORED state must be among the possible
            // states.
            if (state.getPreference() == MessageComparisonPreferencesEnum.IGNORED_PREFERENCE) {
                m_ignoreKey = controller;
            }

            m_controllers.add(controller);
        }

        // The total controller is appended last, at index 4.
        m_totalKey = new StatisticController(m_stateFactory.getComparisonState(MessageComparisonPreferencesEnum.TOTAL_PREFERENCE));
        m_controllers.add(m_totalKey);

        // The columns form two blocks of seven (swatch, name, count, of, total, previous, next) at
        // 0-6 and 8-14, separated by a fixed 20-pixel column 7. There are three rows.
        double[][] size = {
                { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
                        TableLayout.PREFERRED, TableLayout.PREFERRED, (double)20, TableLayout.PREFERRED, TableLayout.PREFERRED,
                        TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED }, { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED } };// rows
        this.setLayout(new TableLayout(size));

        // Two blocks of controllers, separated by a fixed-width column
        m_controllers.get(0).doLayout(this, 0, 0);
        m_controllers.get(1).doLayout(this, 0, 1);
        m_controllers.get(2).doLayout(this, 0, 2);

        // Indices 3 and 4 are the ignored and total controllers, given the order returned by the
        // factory.
        m_controllers.get(3).doLayout(this, 8, 0);
        m_controllers.get(4).doLayout(this, 8, 1);

        JLabel errorLabel = new JLabel(GeneralUtils.getIcon( "com/talnoro/a3/a3GUI/images/messageerror.png" ));
        errorLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        errorLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));

        // Error legend occupies columns 8 and 9 of the bottom row (index 2)
        this.add(errorLabel, "8,2");
        this.add(new JLabel("Error"), "9,2"); // NON-NLS
    }

    /**
     * @see ComparisonModelListener#modelStatusChanged()
     */
    public void modelStatusChanged() {
        // The update runs on the event dispatch thread. Totals are refreshed before widths are
        // measured and before the selection is re-notified.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (StatisticController controller : m_controllers) {
                    controller.refreshTotal();
                }
                // Widths are fixed from the first set of totals. Larger totals that arrive later
                // are not re-measured.
                if (!m_layoutComplete) {
                    layoutLabels();
                }

                m_layoutComplete = true;
                m_actionFactory.getTreeTableWithFocus().notifySelectedDifferenceChanged();
            }
        });
    }

    /**
     * Calculates and sets the preferred sizes of all of the labels in the
     * panel. The set preferred size will be the longest string rendering of the
     * summary possible.
     */
    private void layoutLabels() {
        // Identify the widest "totals" number label
        String total = "" + Math.max(m_totalKey.getTotal(), m_ignoreKey.getTotal()); // NON-NLS
        // Ignored nodes are excluded from the total, so either count may be the longer one, e.g.
        // total 42 and ignored 105 give 3 digits, measured as "888".
        int largest = total.length();

        StringBuffer totalMax = new StringBuffer();
        for (int i = 0; i < largest; ++i) {
            // Use '8' as the widest digit
            totalMax.append('8');
        }
        // This is measured with the total label's font metrics, which do not need the label to
        // be displayable. One pixel per digit is then added, e.g. +3 for 3 digits.
        int width = m_totalKey.measureStringWidth(totalMax.toString()); // NON-NLS
        // Allow for 1 extra pixel per
        // digit
        width += largest;

        for (StatisticController controller : m_controllers) {
            controller.updateLabelPreferredWidth(width);
        }
        revalidate();
    }

    /**
     * Updates the current layout, recalculating each of the labels.
     */
    public void update() {
        modelStatusChanged();
    }

    /**
     * @see ComparisonModelListener#selectedDifferenceChanged(MergedMessageNode)
     */
    public void selectedDifferenceChanged(MergedMessageNode node) {
        for (StatisticController controller : m_controllers) {
            controller.refreshIndex(node);
        }
    }

    /**
     * Helper class to control the display of each element of the panel. This class can also refresh the data that is
     * shown in the panel.
     *
     */
    private class StatisticController {
        private final ComparisonState m_state;
        /**
         * -1 means the total has not yet been calculated.
         */
        private int m_total = -1;

        private final Component m_cpSwatch;
        private final JLabel m_jlName;
        private final Button m_jbPrevious;
        private final Button m_jbNext;
        private final JLabel m_jlCount;
        private final JLabel m_jlOf;
        private final JLabel m_jlTotal;

        public StatisticController(ComparisonState comparisonState) {
            m_state = comparisonState;

            m_cpSwatch = X_createColorSwatch();

            m_jlName = new JLabel(comparisonState.getDescription() + ": "); // NON-NLS

            m_jbPrevious = new Button(GeneralUtils.getIcon("com/talnoro/ghTester/images/previouserror.gif"));
            m_jbPrevious.addActionListener(m_actionFactory.createActionOfType(m_state.getPreviousActionType()));
            m_jbPrevious.setToolTipText(m_state.getPreviousActionType().toString());

            m_jbNext = new Button(GeneralUtils.getIcon("com/talnoro/ghTester/images/nexterror.gif"));
            m_jbNext.addActionListener(m_actionFactory.createActionOfType(m_state.getNextActionType()));
            m_jbNext.setToolTipText(m_state.getNextActionType().toString());

            m_jlCount = new JLabel("-");
            m_jlCount.setHorizontalAlignment(SwingConstants.RIGHT);

            m_jlOf = new JLabel(" / "); // NON-NLS
            m_jlOf.setHorizontalAlignment(SwingConstants.CENTER);

            m_jlTotal = new JLabel("0");
            m_jlTotal.setHorizontalAlignment(SwingConstants.RIGHT);
        }

        /**
         * Measures a given text string. This method is used to determine the
         * value of the text that would be most wide. The answer will different depending on the font that is being used.
         *
         * @param string
         *            the string to measure.
         * @return the width of this string in pixels.
         */
        public int measureStringWidth(String string) {
            FontMetrics fm = m_jlTotal.getFontMetrics(m_jlTotal.getFont());
            return SwingUtilities.computeStringWidth(fm, string);
        }

        /**
         * Updates the label preferred width.
         *
         * @param width
         *            the maximum width of all labels
         */
        public void updateLabelPreferredWidth(int width) {
            Dimension d = m_jlCount.getPreferredSize();
            // The count and total labels share one size so that the columns line up, taking their
            // height from the count label.
            d.width = width;

            m_jlCount.setPreferredSize(d);
            m_jlTotal.setPreferredSize(d);
        }

        /**
         * Adds the layout information of this object to the passed panel and
         * arranges each item.
         *
         * @param panel
         *            a JPanel instance which will be arranged according to the
         *            {@link TableLayout} specification.
         * @param col
         *            the column to start in.
         * @param row
         *            the row to populate in.
         */
        public void doLayout(JPanel panel, int col, int row) {
            // Add in the columns: swatch|name|count|of|total|previous|next
            panel.add(m_cpSwatch, String.format("%s,%s", col++, row)); // NON-NLS
            panel.add(m_jlName, String.format("%s,%s", col++, row)); // NON-NLS
            panel.add(m_jlCount, String.format("%s,%s", col++, row)); // NON-NLS
            panel.add(m_jlOf, String.format("%s,%s", col++, row)); // NON-NLS
            panel.add(m_jlTotal, String.format("%s,%s", col++, row)); // NON-NLS
            panel.add(m_jbPrevious, String.format("%s,%s", col++, row)); // NON-NLS
            panel.add(m_jbNext, String.format("%s,%s", col++, row)); // NON-NLS
        }

        /**
         * Forces a recalculation of the total index for this difference state.
         */
        public void refreshTotal() {
            m_total = m_state.calculateDifferenceTotal();
            m_jlTotal.setText("" + m_total); // NON-NLS
        }

        /**
         * Refreshes the index and total indicators for this display.
         *
         * @param node
         *            the node that has currently been selected.
         */
        public void refreshIndex(MergedMessageNode node) {
            int index = 0;
            // The position is shown only when the node belongs to this state on either side;
            // otherwise it is 0.
            int currentDifference = m_state.calculateCurrentDifference(node);

            // Only update index number if
            // the state applies
            if (m_state.appliesToNode(node, Side.RIGHT) || m_state.appliesToNode(node, Side.LEFT)) {
                index = currentDifference;
            } else {
                index = 0;
            }

            // Any index below 1, including the 0 used for "not applicable", is shown as "-".
            m_jlCount.setText(index < 1 ? "-" : "" + index);

            X_resfreshState(index, currentDifference);
        }

        /**
         * Updates the buttons shown on the panel. The buttons should only be enabled when there is actually something to
         * navigate to.
         *
         * @param index the index of the differences shown in the tree.
         * @param currentDifference
         *            the index of the difference that has been currently
         *            selected.
         */
        private void X_resfreshState(int index, int currentDifference) {
            // This computes the total lazily if no model change has arrived yet.
            if (m_total == -1) {
                refreshTotal();
            }

            // Previous is enabled when looping, when past the first difference, or at position 1
            // while the selected node is not itself one of these differences.
            boolean isSet = MessageComparatorTreeTable.shouldLoopDifferences();

            // (Re-)configure the buttons state
            m_jbPrevious.setEnabled(isSet || (currentDifference > 1) || (currentDifference == 1 && index == 0));
            // Next stays enabled while positions remain, e.g. at 3 of 5.
            m_jbNext.setEnabled(isSet || (currentDifference < m_total));
        }

        /**
         * Returns a swatch label instance that will be rendered with
         * the required background color.
         *
         * @return a swatch panel that can be added to the GUI.
         */
        private Component X_createColorSwatch() {
            MessageComparisonPreferencesEnum type = m_state.getPreference();
            // The total row gets a transparent empty label instead of a colour swatch.
            if (type == MessageComparisonPreferencesEnum.TOTAL_PREFERENCE) {
                JLabel label = new JLabel();
                label.setOpaque(false);
                return label;
            } else {
                return new ColorPanel(m_state.getBackgroundColor());
            }
        }

        /**
         * Returns the total number of currently selected preference of this key
         *
         * @return the total number of differences with this key.
         */
        public int getTotal(){
            return m_total;
        }
    }
}
