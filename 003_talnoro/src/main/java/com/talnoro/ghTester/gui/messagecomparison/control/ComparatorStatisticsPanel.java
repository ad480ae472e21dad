package com.talnoro.ghTester.gui.messagecomparison.control;

import com.talnoro.eclipse.swt.widgets.Button;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorActionFactory;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorNodeState;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorNodeStateFactory;
import com.talnoro.ghTester.gui.messagecomparison.ComparisonModelEvent;
import com.talnoro.ghTester.gui.messagecomparison.ComparisonModelListener;
import com.talnoro.ghTester.gui.messagecomparison.MergedMessageNode;
import com.talnoro.ghTester.gui.messagecomparison.MessageComparatorTreeTable;
import com.talnoro.ghTester.gui.workspace.preferences.ComparatorColourPreference;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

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

/**
 * Shows one grid row per comparison state, plus a total row and an error legend, arranged in two
 * blocks. Each row holds a colour swatch, a name, the current position, the total, and previous
 * and next buttons. Rows are created and placed once in X_initialize. updatePanel, which
 * modelChanged also reaches, recomputes every total on the Swing event thread; on its first run
 * only, it sizes the number labels from the largest total. selectedDifferenceChanged updates each
 * row's position and button states, computing the total lazily if no update has run yet.
 */
class ComparatorStatisticsPanel extends JPanel implements ComparisonModelListener {
   private final ComparatorNodeStateFactory m_stateFactory;
   private final ComparatorActionFactory m_actionFactory;

   /**
    * Holds one controller per state in getAllStates order, with the total controller appended
    * last. X_initialize places controllers by index, so this order decides each row's grid
    * position.
    */
   private final List<StatisticController> m_controllers = Collections.synchronizedList( new ArrayList<StatisticController>() );

   /**
    * Both keys are also in m_controllers. They are kept separately because X_layoutLabels sizes
    * the labels from their two totals.
    */
   private StatisticController m_totalKey;
   private StatisticController m_ignoreKey;

   /**
    * Set after the first updatePanel run so that label widths are computed only once. It is read
    * and written only inside the event-thread task.
    */
   private boolean m_layoutComplete = false;

   ComparatorStatisticsPanel(ComparatorNodeStateFactory stateFactory,
            ComparatorActionFactory actionFactory) {
      super();
      if (stateFactory == null) {
         throw new IllegalArgumentException( GHMessages.ComparatorStatisticsPanel_paramFactoryCannotNull );
      }

      m_stateFactory = stateFactory;
      m_actionFactory = actionFactory;
      X_initialize();
   }

   void selectedDifferenceChanged( MergedMessageNode difference ) {
      for( final StatisticController sc : m_controllers ) {
         sc.refreshIndex(difference);
      }
   }

   @Override
   public void modelChanged( ComparisonModelEvent event ) {
      updatePanel();
   }

   void updatePanel() {

      // The work is deferred to the Swing event thread because it changes labels and may lay out
      // the panel. Totals are refreshed before the layout step so X_layoutLabels can read them.
      SwingUtilities.invokeLater( new Runnable() {
         @Override
         public void run() {
            for( final StatisticController sc : m_controllers ) {
               sc.refreshTotal();
            }

            // as soon as we get a value we can lay out the panel.
            if (!m_layoutComplete) {
               X_layoutLabels();
            }
            m_layoutComplete = true;

            // Once the totals are current, the focused tree table is told to notify its selected
            // difference again.
            m_actionFactory.getTreeTableWithFocus().notifySelectedDifferenceChanged();
         }
      } );
   }

   private void X_layoutLabels() {
      // Sizes the number labels for the larger of the two totals. Example: with totals 123 and 45,
      // the larger has 3 digits, so the width of "888" is measured and 3 pixels of padding are
      // added, one per digit.
      String totalStr = "" + Math.max(m_totalKey.getTotal(), m_ignoreKey.getTotal());
      final int largest = totalStr.length();
      final StringBuffer totalMax = new StringBuffer();
      for (int i=0; i < largest; i++) {
         totalMax.append('8');
      }

      int width = m_totalKey.measureStringWidth(totalMax.toString());
      width += largest; // a little bit of padding to be on the safe side.

      // Every row, the total row included, gets this same width for its count and total labels, so
      // the columns line up.
      for (final StatisticController sc : m_controllers) {
         sc.updateLabelPreferredWidth(width);
      }

      revalidate();
   }

   private void X_initialize() {
      for( final ComparatorNodeState comparisonState : m_stateFactory.getAllStates() ) {
         final StatisticController sc = new StatisticController( comparisonState);
         if (comparisonState.getColourPreference() == ComparatorColourPreference.IGNORED_PREFERENCE) {
            m_ignoreKey = sc;
         }
         m_controllers.add( sc );
      }

      m_totalKey = new StatisticController( m_stateFactory.getState(ComparatorColourPreference.TOTAL_PREFERENCE) );
      m_controllers.add(m_totalKey);

      // we won't know the width of the different labels until something has bound to them.
      double vLay[][] = {{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
                          TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
                          20,
                          TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
                          TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                         {TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.PREFERRED}};
      // Fifteen columns form two blocks of seven, matching the seven components each controller
      // places, separated by the fixed 20-pixel column 7; there are three rows. Every other size
      // is preferred.
      setLayout( new TableLayout(vLay) );

      // bring them into the table layout in order.
      m_controllers.get(0).doLayout(this, 0, 0);
      m_controllers.get(1).doLayout(this, 0, 1);
      m_controllers.get(2).doLayout(this, 0, 2);

      // The next two controllers take rows 0 and 1 of the right block, starting at column 8. Only
      // the first five controllers in list order are placed in the grid.
      m_controllers.get(3).doLayout(this, 8, 0);
      m_controllers.get(4).doLayout(this, 8, 1);


      // Row 2 of the right block holds the error legend: a right-aligned icon with a 2-pixel right
      // gap in column 8, and its text in column 9.
      final JLabel jlIcon = new JLabel(GeneralGUIUtils.getIcon("com/talnoro/a3/a3GUI/images/messageerror.png") );
      jlIcon.setHorizontalAlignment(SwingConstants.RIGHT);
      jlIcon.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
      add( jlIcon, "8,2");
      add( new JLabel( GHMessages.ComparatorStatisticsPanel_err ), "9,2");
   }

   /**
    * Owns the widgets of one grid row and caches that state's total. m_total starts at -1, meaning
    * the total has not been computed yet.
    */
   private class StatisticController {
      private final ComparatorNodeState m_state;
      private int m_total = -1;
      
      private final Component m_cpSwatch;
      private final JLabel m_jlName;
      private final Button m_jbPrevious;
      private final Button m_jbNext;
      private final JLabel m_jlCount;
      private final JLabel m_jlOf;
      private final JLabel m_jlTotal;

      public StatisticController( final ComparatorNodeState comparisonState ) {
         m_state = comparisonState;
         m_cpSwatch = X_createColorSwatch();
         m_jlName = new JLabel( comparisonState.getDescription() );
         m_jbPrevious = new Button( GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/previouserror.gif" ) );
         // Both buttons run actions the shared factory creates for this state's previous and next
         // action types. Each tooltip is the action type's toString.
         m_jbPrevious.addActionListener( m_actionFactory.createActionOfType( m_state.getPreviousActionType() ) );
         m_jbPrevious.setToolTipText(m_state.getPreviousActionType().toString()); // just use the name.
         m_jbNext = new Button( GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/nexterror.gif" ) );
         m_jbNext.setToolTipText(m_state.getNextActionType().toString()); // just use the name.
         m_jbNext.addActionListener( m_actionFactory.createActionOfType( m_state.getNextActionType() ) );

         // The count shows "-" until a matching selection is reported, and the total shows 0 until
         // refreshTotal runs.
         m_jlCount = new JLabel( "-" );
         m_jlCount.setHorizontalAlignment( SwingConstants.RIGHT );
         m_jlOf = new JLabel( " / " );
         m_jlOf.setHorizontalAlignment( SwingConstants.CENTER );
         m_jlTotal = new JLabel( "0" );
         m_jlTotal.setHorizontalAlignment( SwingConstants.RIGHT );
      }

      public int measureStringWidth(String string) {
         // Requires the total label to be displayable, because its current Graphics context
         // supplies the font metrics.
         final FontMetrics fm = m_jlTotal.getGraphics().getFontMetrics(m_jlTotal.getFont());
         return SwingUtilities.computeStringWidth(fm, string);
      }

      public void updateLabelPreferredWidth(int width) {
         // Keeps the count label's preferred height and overrides only its width, then applies
         // that size to both the count and total labels.
         Dimension d = m_jlCount.getPreferredSize();
         d.width = width;
         m_jlCount.setPreferredSize(d);
         m_jlTotal.setPreferredSize(d);
      }

      public void doLayout(JPanel panel, int col, int row) {
         // Adds seven components in consecutive columns on one row, using "col,row" constraints.
         // For example, col 8 and row 1 fills columns 8 to 14.
         panel.add( m_cpSwatch, String.format("%s,%s",col++, row));
         panel.add( m_jlName, String.format("%s,%s",col++, row));
         panel.add( m_jlCount, String.format("%s,%s",col++, row));
         panel.add( m_jlOf, String.format("%s,%s",col++, row));
         panel.add( m_jlTotal, String.format("%s,%s",col++, row));
         panel.add( m_jbPrevious, String.format("%s,%s",col++, row));
         panel.add( m_jbNext, String.format("%s,%s",col++, row));
      }

      public void refreshTotal() {
         m_total = m_state.calculateStateDifferenceTotal();
         X_updateTotalLabel();
      }

      public void refreshIndex( MergedMessageNode difference) {
         // The state's index is shown only if the state applies to the node on the right or left
         // side. Otherwise index 0 makes the count show "-", while the raw index still drives the
         // buttons.
         final int currentDifference = m_state.calculateStateDifferenceIndex(difference);

         int index;
         if (m_state.appliesToNode(difference, MessageComparatorTreeTable.Side.RIGHT) ||
             m_state.appliesToNode(difference, MessageComparatorTreeTable.Side.LEFT)) {
            index = currentDifference;
         }
         else {
            index = 0;
         }

         X_updateCountLabel(index);
         X_resfreshState(index, currentDifference);
      }

      private void X_updateCountLabel( int difference ) {
         m_jlCount.setText( difference < 1 ? "-" : "" + (difference) );
      }

      private void X_updateTotalLabel() {
         m_jlTotal.setText( "" + m_total );
      }

      private void X_resfreshState( int index, final int currentDifference ) {
         // Computes the total lazily when refreshIndex runs before any updatePanel pass has done
         // so.
         if (m_total == -1) {
            refreshTotal();
         }

         boolean looping = MessageComparatorTreeTable.shouldLoopDifferences();
         // Unless looping is on, previous is enabled past the first difference, or at difference 1
         // when index is 0; at difference 1 with index 1 it is disabled. Next is enabled while the
         // difference is below the total, for example at 4 of 5 but not at 5 of 5.
         m_jbPrevious.setEnabled( looping || currentDifference > 1 || (currentDifference == 1 && index == 0));
         m_jbNext.setEnabled( looping || currentDifference < m_total );
      }

      /**
       * Creates a swatch in the state's background colour, or an empty transparent label for the total.
       */
      private Component X_createColorSwatch() {
         ComparatorColourPreference type = m_state.getColourPreference();
         if( type == ComparatorColourPreference.TOTAL_PREFERENCE ) {
            JLabel emptyLabel = new JLabel();
            emptyLabel.setOpaque(false);
            return emptyLabel;
         }
         else {
            return new ColorPanel( m_state.getBackgroundColor() );
         }
      }

      public int getTotal() {
         return this.m_total;
      }
   }
}
