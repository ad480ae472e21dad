/*
 * Builds the home screen: a header bar with a title and an options button above a split pane whose
 * left side is a scrollable grid of section components and whose right side is a FeedStream of
 * tabbed streams. initialiseFromLayout reads the layout from HomeScreenContentManager, discards
 * the previous sections and streams, places each section at its own table constraint, moves
 * sections whose constraint fails into free grid cells, and shows the stream pane only when the
 * layout has streams. The options button's menu toggles the stream pane and reloads the layout.
 * Stream visibility and split position are saved and restored as a two-part string.
 */
package com.talnoro.ghTester.homescreen.ui;

import com.talnoro.ghTester.homescreen.model.HomeScreenContentManager;
import com.talnoro.ghTester.homescreen.model.HomeScreenSectionListener;
import com.talnoro.ghTester.homescreen.model.Layout;
import com.talnoro.ghTester.homescreen.model.Section;
import com.talnoro.ghTester.homescreen.model.Stream;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.ProjectWorkspace;
import com.talnoro.licence.Product;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponentGroup;
import com.talnoro.utils.throwable.GHException;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSplitPane;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;

import org.apache.commons.lang.StringUtils;

/**
 * Registers itself as a listener on every section it shows, and as a serialisable component so the
 * stream pane's visibility and split persist.
 */
public class HomeScreen extends JPanel implements HomeScreenSectionListener, SerialisableComponentGroup {

    private static final float HEADER_FONT_SCALE = 2f;

    /**
     * Fraction of the split given to the sections side until state is restored or the divider
     * moves.
     */
    private static final double DEFAULT_SPLIT = 0.75;

    /**
     * Separates the visibility flag from the split fraction in the saved state, for example
     * true:0.75.
     */
    private static final String STATE_SEPARATOR = ":";

    private final JPanel headerLabel;

    private final JComponent sectionsPanel = createSectionsPanel();

    private JScrollPane sectionsContainer = new JScrollPane( sectionsPanel );
    
    
    /**
     * Every SectionComponent from the current layout, placed or not; used to find occupied cells
     * and to dispose of the components on reload.
     */
    private final List< SectionComponent > sectionsComps = new ArrayList< SectionComponent >();
    
    
    private final FeedStream stream = new FeedStream();

    private final JideSplitPane splitpane = new JideSplitPane();

    /**
     * Set by createHeader, which the constructor runs before initialiseFromLayout uses it.
     */
    private ControlsButton button;

    /**
     * Proportions to apply when the stream pane is shown again; updated when the pane is hidden or
     * state is restored.
     */
    private double[] splitProportions = new double[] {DEFAULT_SPLIT};
    
    private final ProjectWorkspace workspace;

    public HomeScreen(ProjectWorkspace workspace) throws GHException {
        this.workspace = workspace;
        // The header must exist first, because creating it assigns the options button that
        // initialiseFromLayout shows or hides.
        this.headerLabel = createHeader();
        
        build();
        initialiseFromLayout();
    }
    
    public void initialiseFromLayout() throws GHException {
        // Removes old sections and stream tabs so a reload does not add duplicates.
        clearExistingLayout();
        Layout layout = new HomeScreenContentManager(workspace).getLayout();
        
        // A new TableLayout is built from the layout's size on every reload, replacing the
        // previous grid.
        TableLayout tableLayout = new TableLayout(layout.getSize());
        sectionsPanel.setLayout( tableLayout );
        
        List<SectionComponent> notPlaced = new ArrayList<SectionComponent>();
        for( Section section : layout.getSections() ) {
            section.addHomeScreenSectionListener( this );
            
            SectionComponent sectionComponent = new SectionComponent(section);
            
            // A placement the table layout rejects is kept for placeUnplacedSections instead of
            // aborting the reload.
            try{
               sectionsPanel.add(sectionComponent, section.getPlacement());
            } catch (Exception exception) {
                notPlaced.add(sectionComponent);
            }
            
            
            // Added whether or not it was placed, so clearSections later unregisters and disposes
            // of it too.
            sectionsComps.add( sectionComponent );
        }
        placeUnplacedSections( tableLayout, notPlaced );

        List< Stream > streams = layout.getStreams();
        
        for( Stream stream : streams ) {
            this.stream.addStream( stream );
        }
        
        // With no streams the button, the proportional split and the stream pane are all turned
        // off.
        this.button.setVisible( streams.size() > 0  );
        this.button.setEnabled( streams.size() > 0  );
        this.splitpane.setProportionalLayout( streams.size() > 0 );
        this.stream.setVisible( streams.size() > 0 );
    }

    private void clearExistingLayout() {
        clearSections();
        stream.clear();
    }
    
    @Override
    public void sectionChanged( Section section ) {
        repaint();
    }
    
    
    @Override
    public String serialiseInternalState( boolean isPerInstance ) {
        StringBuilder sb = new StringBuilder();
        // The flag comes first, then the split fraction: the live divider proportion while the
        // stream pane is shown, otherwise the stored splitProportions value.
        sb.append( this.stream.isVisible() );
        sb.append( STATE_SEPARATOR );
        if( this.stream.isVisible()) {
           sb.append( this.splitpane.getProportions()[0]);
        } else {
           sb.append( this.splitProportions[0]);
        }
        return sb.toString();
    }
    
    @Override
    public void restoreInternalState( String state, boolean isPerInstance ) {
        // StringUtils.split returns null for null input and skips empty tokens, so anything other
        // than exactly two non-empty parts leaves the current state unchanged.
        String[] stateItems = StringUtils.split(state, STATE_SEPARATOR );
        if( stateItems == null || stateItems.length != 2 ) {
            return;
        }
        // The stream pane stays hidden when the product reports isHCL; otherwise Boolean.valueOf
        // shows it only for a case-insensitive true.
        boolean showStream = ! Product.getProduct().isHCL() && Boolean.valueOf( stateItems[0] );
        try {
          // An unparsable fraction keeps the previous proportions, so true:abc still shows the
          // pane at the old split.
          this.splitProportions = new double[] {Double.valueOf( stateItems[1] )};
        } catch( NumberFormatException nfe ) {
            // ignored
        }
        this.splitpane.setProportionalLayout( showStream );
        
        // Proportions are applied only when the pane is shown and proportional layout has just
        // been turned on.
        if( showStream ) {
            this.splitpane.setProportions( this.splitProportions );
        }
        this.stream.setVisible( showStream );
    }

    private void build() {
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());
        add(headerLabel, BorderLayout.NORTH);
        add(splitpane, BorderLayout.CENTER);

        sectionsContainer = new JScrollPane( sectionsPanel );
        sectionsContainer.setOpaque( false );
        // Both the scroll pane and its viewport are transparent so the panel background shows
        // through.
        sectionsContainer.getViewport().setOpaque( false );
        sectionsContainer.setBorder( null );

        this.splitpane.addPane( sectionsContainer );
        this.splitpane.addPane( this.stream );

        // The single divider between sections and streams is painted opaque in orange.
        this.splitpane.getDividerAt( 0 ).setOpaque( true );
        this.splitpane.getDividerAt( 0 ).setBackground( Color.ORANGE );

        // Starts in proportional mode at the default split; initialiseFromLayout turns this off
        // when there are no streams.
        this.splitpane.setProportionalLayout( true );
        this.splitpane.setProportions( this.splitProportions );
    }

    private JComponent createSectionsPanel() {
        

        // Scrolls 10 pixels per unit and 20 per block, and always stretches to the viewport's
        // height, so it never scrolls vertically.
        class SectionsPanel extends JPanel implements Scrollable {
            @Override
            public Dimension getPreferredScrollableViewportSize() {
                return getPreferredSize();
            }

            @Override
            public int getScrollableUnitIncrement(Rectangle visibleRect,
                    int orientation, int direction) {
                return 10;
            }

            @Override
            
            public int getScrollableBlockIncrement(Rectangle visibleRect,
                    int orientation, int direction) {
                return 20;
            }

            @Override
            public boolean getScrollableTracksViewportWidth() {
                // Fills the viewport's width only while the viewport is wider than the panel's
                // minimum width; when narrower, the panel keeps its own width and the scroll pane
                // can scroll horizontally.
                Container parent = getParent();
                if( parent instanceof JViewport ) {
                    int w = parent.getWidth();
                    if( w > getMinimumSize().width ) {
                        return true;
                    } else {
                        return false;
                    }
                } 
                return false;
            }
            

            @Override
            public boolean getScrollableTracksViewportHeight() {
                return true;
            }
            
        }
        
        JComponent content = new SectionsPanel();
        // A 7-pixel empty border on every side.
        content.setBorder( BorderFactory.createEmptyBorder( 7, 7, 7, 7 ) );
        content.setOpaque( false );
        return content;
    }

    /**
     * Places any sections which could not be placed on the screen into the free
     * cells of the layout, then marks every section spanning a fill column as
     * having a flexible width.
     */
    private void placeUnplacedSections( TableLayout tableLayout, List<SectionComponent> notPlaced ) {
        
        
        // Unplaced sections are matched to free cells in order, one each; once either list runs
        // out the rest are left as they are, so sections beyond the free cells get no cell.
        Iterator<SectionComponent> toPlace = notPlaced.iterator();
        
        Iterator<String> freeCells = getFreeCells( tableLayout ).iterator();
        
        while( freeCells.hasNext() && toPlace.hasNext() ) {
            String constraint =  freeCells.next();
            SectionComponent section = toPlace.next();
            
            tableLayout.addLayoutComponent(constraint, section);
        }
        
        // A section is marked flexible when the first or last column of its span is a FILL column;
        // columns in between are not checked, so a span of columns 0 to 2 where only column 1 is
        // FILL is not marked.
        double[] column = tableLayout.getColumn();
        
        for( SectionComponent section : this.sectionsComps ) {
            TableLayoutConstraints constraints = tableLayout.getConstraints(section);
            if( constraints == null) {
                continue;
            }
            int col1 = constraints.col1;
            int col2 = constraints.col2;
            
            if( column[col1] == TableLayout.FILL ||column[col2]  == TableLayout.FILL) {
                section.setFlexibleWidth( true );
            }
        }
    }
    
    /**
     * Returns unoccupied cells as col,row strings, the constraint form TableLayout accepts,
     * ordered column by column. In a 2 by 2 grid with one section covering 0,0 to 1,0, the result
     * is 0,1 then 1,1.
     */
    private List<String> getFreeCells( TableLayout layout ) {
        List<String> freeCells = new ArrayList< String>();
        
        boolean[][] cellIsFree = new boolean[layout.getNumColumn()][layout.getNumRow()];
        for( boolean[] row : cellIsFree ) {
            Arrays.fill( row, true );
        }
        
        for( SectionComponent section : this.sectionsComps ) {
            TableLayoutConstraints constraints = layout.getConstraints( section );
            
            // Sections the layout holds no constraints for occupy no cells.
            if( constraints == null ) {
                continue;
            }
            
            int col1 = constraints.col1;
            int col2 = constraints.col2;
            int row1 = constraints.row1;
            int row2 = constraints.row2;
            
            // Span ends past the grid edge are clipped so marking never indexes outside the array.
            for( int col = col1; col <= col2 && col < layout.getNumColumn(); ++col ) {
                for( int row = row1; row <= row2 && row < layout.getNumRow(); ++row ) {
                    cellIsFree[col][row] = false;
                }
            }
        }
        
        for( int col = 0; col < cellIsFree.length; ++col ){
            for( int row = 0; row < cellIsFree[col].length; ++row ){
                if( cellIsFree[col][row] ) {
                    freeCells.add( col + "," + row );
                }
            }
        }
        return freeCells;
    }

    private void clearSections() {
        for( SectionComponent sectionComp : sectionsComps ) {
            sectionsPanel.remove( sectionComp );
            
            sectionComp.dispose();
            
            Section section = sectionComp.getSection();
            
            // Unregistering stops old sections from calling sectionChanged on this screen after a
            // reload.
            section.removeHomeScreenSectionListener( this );
        }
        
        sectionsComps.clear();
    }

    private JPanel createHeader() {
        JPanel panel = new JPanel() {
            @Override
            public Dimension getPreferredSize(){
                Dimension size = super.getPreferredSize();
                // Preferred height is pinned at 60 pixels while the width comes from the content.
                size.height = 60;
                return size;
            }
        };
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setBackground( new Color(0x72, 0x71, 0x6e) );
        // A 5-pixel orange line along the bottom, with 30 pixels of left and 10 of bottom padding
        // inside it.
        panel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createMatteBorder( 0, 0, 5, 0, Color.ORANGE ), BorderFactory.createEmptyBorder( 0, 30, 10, 0 ) ) );
        JLabel title = new JLabel(GHMessages.HomeScreen_HomescreenBannerText);
        title.setForeground(Color.WHITE);
        title.setFont(HomeStyleUtils.getScaledFont(HEADER_FONT_SCALE));
        title.setAlignmentY(Component.BOTTOM_ALIGNMENT );
        panel.add(title);
        // The glue pushes the options button to the right end of the header.
        panel.add(Box.createHorizontalGlue());
        
        button = createOptionsButton();
        panel.add( button );
        
      return panel;
    }

    private ControlsButton createOptionsButton() {
        ControlsButton button = new ControlsButton();
        
        // Preferred, minimum and maximum are all 32 by 32 so the BoxLayout keeps the button
        // square.
        button.setPreferredSize(new Dimension(32, 32));
        button.setMaximumSize(new Dimension(32, 32));
        button.setMinimumSize(new Dimension(32, 32));
        
        button.setAlignmentY(Component.BOTTOM_ALIGNMENT );
        
        return button;
    }

    private class ControlsButton extends JideButton {

        private final JPopupMenu menu = new JPopupMenu();
        
        
        
        public ControlsButton() {
            addActionListener(new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent e) {
                    // A click while the menu is open closes it instead of reopening it.
                    if( menu.isVisible() ){
                        menu.setVisible( false );
                    } else {
                        // Rebuilt on each opening so the toggle item's text matches the stream
                        // pane's current visibility.
                        buildMenus();
                        Component c = (Component) e.getSource();
                        // The x offset lines the menu's right edge up with the button's right
                        // edge, and the menu opens just below the button.
                        menu.show( c, -menu.getPreferredSize().width + c.getWidth(), c.getHeight() );
                    }
                }
            });
            menu.setFocusable( true );
        }
        
        private void buildMenus() {
            menu.removeAll();
            JMenuItem item = new JMenuItem();
            item.setText( stream.isVisible() ? HomeScreenConstants.hideStream : HomeScreenConstants.showFeeds );
            item.addActionListener( new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent e) {
                    boolean show = ! stream.isVisible();
                    // Showing turns proportional layout on and then restores the saved
                    // proportions; hiding saves the current proportions before turning it off, so
                    // the divider returns where it was.
                    if( show ) {
                        splitpane.setProportionalLayout( show );
                        splitpane.setProportions( splitProportions );
                    } else {
                        splitProportions = splitpane.getProportions();
                        splitpane.setProportionalLayout( show );
                    }
                    stream.setVisible( show );
                }
            });
            menu.add( item );
            
            item = new JMenuItem();
            item.setText( HomeScreenConstants.reloadHomeScreen );
            item.addActionListener( new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // Reload rebuilds sections and streams; a failure is logged rather than
                        // shown.
                        initialiseFromLayout();
                    } catch (GHException ex) {
                        LoggerFactory.getLogger( getClass()).log( Level.ERROR, ex, null );
                    }
                }
            });
            menu.add( item );            
         }


        /**
         * Draws three white squares stacked vertically inside the insets, each 90% of a third of
         * the shorter side, separated by twice the gap. For a 32 by 32 button without insets: a
         * third is 10.67, the gap is 1, the square is 9.6 and drawn 9 wide at x 11, and rows start
         * at y 0, 11 and 22.
         */
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);

            Insets insets = getInsets();
            

            Rectangle alloc = new Rectangle();
            alloc.x = insets.left;
            alloc.y = insets.top;
            alloc.width = getBounds().width - (insets.left + insets.right);
            alloc.height = getBounds().height - (insets.top + insets.bottom);
            
            double sqrSize = (Math.min(alloc.width, alloc.height))/3.0;
            
            // The gap never drops below one pixel, even on a tiny button.
            int gap = Math.max( (int) (sqrSize / 100.0 *10.0), 1);
                    
            
            sqrSize = sqrSize / 100.0 * 90.0;

            Graphics g2 = g.create( alloc.x, alloc.y, alloc.width, alloc.height);
            g2.setColor(Color.WHITE);
            
            int x = (int) Math.round((alloc.width - sqrSize)/2.0);
            int y = 0;
            g2.fillRect( x, y, (int)sqrSize, (int)sqrSize);
            y = (int) (y + (sqrSize + gap*2));
            g2.fillRect( x, y, (int)sqrSize, (int)sqrSize);
            y = (int) (y + (sqrSize + gap*2));
            g2.fillRect( x, y, (int)sqrSize, (int)sqrSize);
            g2.dispose();
        }
    }

}
