/*
 * Shows each content stream as a tab on the left of a tabbed pane, each tab holding a scrolling
 * list of that stream's entries. addStream builds the list with a placeholder entry and starts a
 * background worker that fetches the stream's content and, when it finishes, swaps the placeholder
 * for the real entries. Workers are queued in activeWorkers so clear() can cancel any still
 * running before removing all tabs. Each list has a mouse listener that records the hovered row in
 * a client property for the renderer and activates the clicked entry.
 */
package com.talnoro.ghTester.homescreen.ui;

import com.talnoro.ghTester.homescreen.model.Content;
import com.talnoro.ghTester.homescreen.model.Stream;
import com.talnoro.ghTester.nls.GHMessages;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutionException;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingWorker;

/**
 * Display all of the streams to the user in a tabbed pane.
 *
 */
public class FeedStream extends JPanel {
    /**
     * Fetches one stream's content off the event thread and fills the given model with it once the
     * fetch ends.
     */
    private class StreamLoader extends SwingWorker<Iterable<Content>, Void> {

        private final Stream stream;
        private final DefaultListModel<Content> model;

        public StreamLoader(DefaultListModel<Content> model, Stream source) {
            this.model = model;
            stream = source;
        }

        @Override
        protected Iterable<Content> doInBackground() throws Exception {
            return stream.getContent();
        }

        /**
         * Runs on the event dispatch thread after the fetch ends. A cancelled loader leaves its
         * model untouched, so tabs removed by clear() are never refilled.
         */
        @Override
        protected void done() {
            if (isCancelled() ){
                return;
            }

            // Drops the loading placeholder before adding results; if the fetch threw, the
            // exception is logged and the list is left empty.
            model.clear();

            try {
                for( Content content : get() ) {
                    model.addElement(content);
                }

            } catch (ExecutionException e) {
                LoggerFactory.getLogger(getClass()).log(Level.WARNING, e, null);
            } catch (InterruptedException e) {
                return;
            }

            revalidate();

            
            // Cancelled loaders are already taken out of the queue by clear() polling it; this
            // removes loaders that completed.
            activeWorkers.remove( this );
        }

    }
    /**
     * Tab labels use 1.3 times the base home-screen font, and the selected tab uses a bold form of
     * that font.
     */
    private static final Font TAB_FONT = HomeStyleUtils.getScaledFont(1.3f);

    private final JideTabbedPane tabbedPane;
    /**
     * Loaders started by createModel, in start order, shared by createModel, done() and clear().
     */
    private final Queue<SwingWorker<?, ?>> activeWorkers = new LinkedList<>();
    public FeedStream() {
        this.tabbedPane = new JideTabbedPane(JideTabbedPane.LEFT);

        this.tabbedPane.setOpaque(false);
        this.tabbedPane.setFont(TAB_FONT);
        this.tabbedPane.setTabResizeMode( JideTabbedPane.RESIZE_MODE_FIXED );
        this.tabbedPane.setSelectedTabFont( this.tabbedPane.getFont().deriveFont( Font.BOLD ) );
        
        // Every tab gets the same fixed foreground and background colours and a 0.5 gradient
        // ratio, whatever its index.
        this.tabbedPane.setTabColorProvider( new JideTabbedPane.ColorProvider() {

            @Override
            public float getGradientRatio(int tabIndex) {
                return 0.5f;
            }

            @Override
            public Color getForegroudAt(int tabIndex) {
                return new Color( 0x26,  0xB3,  0xAE);
            }

            @Override
            public Color getBackgroundAt(int tabIndex) {
                return new Color( 0xd9,  0xf2,  0xf1);
            }
            
        });
        
        this.setBackground(Color.WHITE);
        this.setOpaque(true);
        
        build();
    }

    public void addStream(Stream stream) {
        JScrollPane scrollPane = new JScrollPane( this.createList( stream ) );
        scrollPane.setBorder( null );
        // The stream name becomes the tab title; content loading has already started inside
        // createList.
        tabbedPane.addTab( stream.getName(), scrollPane );
    }

    @Override
    public Dimension getMinimumSize(){
        // Minimum width is the tab height; minimum height is the panel's own minimum.
        return new Dimension( tabbedPane.getTabHeight(), super.getMinimumSize().height);
    }
    private void build() {
        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
    }

    private JList<Content> createList(Stream stream) {
        JList<Content> list = new JList<>(createModel(stream));
        list.setCellRenderer(new StreamEntryRenderer());
        // Each row is fixed at 100 pixels, so row heights are not measured from the renderer.
        list.setFixedCellHeight(100);

        // One listener serves both motion and button events for this list.
        FeedStreamMouseListener listener = new FeedStreamMouseListener(list);
        
        list.addMouseMotionListener(listener);
        list.addMouseListener(listener);

        return list;
    }

    private ListModel<Content> createModel(Stream stream) {
        DefaultListModel<Content> model = new DefaultListModel<>();
        // Shown until the loader's done() clears the model.
        model.addElement(new PlaceHolderContent(GHMessages.SectionComponent_loadingContentText));
        StreamLoader loader = new StreamLoader(model, stream);
        loader.execute();
        activeWorkers.add(loader);
        return model;
    }

    
    private class FeedStreamMouseListener extends MouseAdapter{
        private final JList<Content> feedList;

        public FeedStreamMouseListener(JList<Content> feedList) {
            this.feedList = feedList;
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            updateActiveProperty(e.getPoint());
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            updateActiveProperty(e.getPoint());
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            updateActiveProperty(e.getPoint());
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // -1 marks that no row is under the pointer; the renderer reads this property, so the
            // repaint makes the change visible.
            feedList.putClientProperty( "feedStream.isActive", -1 );
            feedList.repaint();
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            clickButtonAt(e.getPoint());
        }

        private void clickButtonAt(Point point) {
            // locationToIndex gives the row nearest the point, so a click below the last row
            // activates that row; -1 comes only from an empty list.
            int index = feedList.locationToIndex( point );
            if( index < 0 ) {
                return;
            }
            Content item = feedList.getModel().getElementAt( index );
            item.activate();
        }

        private void updateActiveProperty(Point point) {
            int index = feedList.locationToIndex( point );
            feedList.putClientProperty( "feedStream.isActive", index );
            feedList.repaint();
        }
    }

    /**
     * Cancels loaders with interruption and empties the queue before removing tabs, so their
     * done() returns without touching the old models.
     */
    public void clear(){
        SwingWorker<?, ?> worker;
        while ((worker = activeWorkers.poll()) != null) {
            worker.cancel(true);
        }
        tabbedPane.removeAll();
    }
}
