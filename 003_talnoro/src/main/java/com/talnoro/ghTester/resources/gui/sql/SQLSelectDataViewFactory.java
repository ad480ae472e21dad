/*
 * Builds view panels over one SQL select data model and tag store, and keeps every panel it builds
 * so editing can be checked or ended across all of them. One inner component factory is handed to
 * each panel; the tables it creates share a single row and column selection model, and the scroll
 * panes it creates have their bars linked so moving one moves the others by the same fraction of
 * their range.
 */
package com.talnoro.ghTester.resources.gui.sql;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.ghTester.resources.sql.SQLSelectDataModel;
import com.talnoro.tags.TagDataStore;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class SQLSelectDataViewFactory {

    /**
     * Holds each panel from createView so isEditing and stopEditing reach all of them; panels are
     * never removed.
     */
    private final List<SQLSelectDataViewPanel> m_panels =
        new ArrayList<SQLSelectDataViewPanel>();
    private final SQLSelectDataModel m_dataModel;
    private final TagDataStore m_dataStore;
    /**
     * Created once and passed to every panel, so all tables and scroll panes built through it
     * share its selection models and scroller lists.
     */
    private final SQLSelectDataModelViewComponentFactory m_state =
        this.new SQLSelectDataModelViewComponentFactory();
    private final TaggedFilePathUtils.BaseDirectory m_baseDirectory;

    public SQLSelectDataViewFactory(
            SQLSelectDataModel dataModel,
            TagDataStore dataStore,
            TaggedFilePathUtils.BaseDirectory baseDirectory) {
        this.m_dataModel = dataModel;
        this.m_dataStore = dataStore;
        this.m_baseDirectory = baseDirectory;
    }

    public SQLSelectDataModel getModel() {
        return this.m_dataModel;
    }

    public JComponent createView(SQLSelectTable.SQLSelectEditorPrefs editorPrefs, JPanel optionsPanel) {
        SQLSelectDataViewPanel panel = new SQLSelectDataViewPanel(this.m_dataModel, this.m_dataStore, editorPrefs,
                this.m_state, optionsPanel);

        this.m_panels.add(panel);

        return panel;
    }

    /**
     * Returns true at the first editing panel; with no panels yet it returns false.
     */
    public boolean isEditing() {
        for (SQLSelectDataViewPanel panel : this.m_panels) {
            if (panel.isEditing()) {
                return true;
            }
        }
        return false;
    }

    public void stopEditing() {
        for (SQLSelectDataViewPanel panel : this.m_panels) {
            panel.stopEditing();
        }
    }

    public class SQLSelectDataModelViewComponentFactory {

        /**
         * Stays null until the first table is created; this null check decides which table
         * supplies the shared models.
         */
        private ListSelectionModel m_rowModel = null;
        private ListSelectionModel m_columnSelectionModel;
        private final List<JScrollBar> m_listOfVerticalScrollers =
            new ArrayList<JScrollBar>();
        private final List<JScrollBar> m_listOfHorizontalScrollers =
            new ArrayList<JScrollBar>();

        public SQLSelectTable createTable(SQLSelectDataModel model, TagDataStore tds, boolean enableEdit,
                                          com.talnoro.ghTester.resources.gui.sql.SQLSelectTable.SQLSelectEditorPrefs editorPrefs) {
            SQLSelectTable table =
                new SQLSelectTable(model, tds, enableEdit, editorPrefs, SQLSelectDataViewFactory.this.m_baseDirectory);

            // The first table's own selection models are kept, and every later table has its
            // models replaced by them, so selecting a row or column in one table selects it in
            // all.
            if (this.m_rowModel == null) {
                this.m_rowModel = table.getSelectionModel();
                this.m_columnSelectionModel =
                    table.getColumnModel().getSelectionModel();
            } else {
                table.setSelectionModel(this.m_rowModel);
                table.getColumnModel().setSelectionModel(
                        this.m_columnSelectionModel);
            }

            return table;
        }

        public JScrollPane createScrollPane(SQLSelectTable resultsTable) {
            JScrollPane pane = new JScrollPane(resultsTable);

            JScrollBar horizontalScrollBar = pane.getHorizontalScrollBar();
            JScrollBar verticalScrollBar = pane.getVerticalScrollBar();

            // Bars join the lists before listeners are attached, and each listener holds the live
            // list, so panes added later are synced too.
            this.m_listOfHorizontalScrollers.add(horizontalScrollBar);
            this.m_listOfVerticalScrollers.add(verticalScrollBar);

            horizontalScrollBar
                .addAdjustmentListener(new SyncAdjust(
                        this.m_listOfHorizontalScrollers));
            verticalScrollBar.addAdjustmentListener(new SyncAdjust(
                    this.m_listOfVerticalScrollers));
            return pane;
        }
    }

    private static class SyncAdjust implements AdjustmentListener {

        private final List<JScrollBar> m_listOfScrollers;

        /** Set while target bars are being moved, so their own events are not propagated. */
        private static boolean s_syncing = false;

        public SyncAdjust(List<JScrollBar> listOfScrollers) {
            this.m_listOfScrollers = listOfScrollers;
        }

        @Override
        public void adjustmentValueChanged(AdjustmentEvent e) {
            // Every user move is propagated. The target bars are set programmatically while
            // s_syncing is true, so their own events stop here instead of echoing back.
            if (s_syncing) {
                return;
            }
            if (e.getSource() instanceof JScrollBar) {
                JScrollBar sourceBar = (JScrollBar) e.getSource();

                // The flag is static, so while it is set it also silences bars in other lists; the
                // finally block clears it even if an update throws.
                s_syncing = true;
                try {
                    for (JScrollBar targetBar : this.m_listOfScrollers) {
                        // The source bar is skipped so it is not set from itself.
                        if (!targetBar.equals(sourceBar)) {
                            X_updateModel(sourceBar, targetBar);
                            X_updateModel(sourceBar, targetBar);
                        }
                    }
                } finally {
                    s_syncing = false;
                }
            }
        }

        private void X_updateModel(JScrollBar sourceScrollBar,
                JScrollBar targetScrollBar) {
            // the scrollable range of each bar
            int range1 =
                targetScrollBar.getMaximum() -
                    targetScrollBar.getMinimum() -
                    targetScrollBar.getModel().getExtent();
            int range2 =
                sourceScrollBar.getMaximum() -
                    sourceScrollBar.getMinimum() -
                    sourceScrollBar.getModel().getExtent();

            // the fraction of its range the source value has moved through
            float percent = sourceScrollBar.getValue() / (float) range2;
            // For example, a source spanning 0 to 1000 with extent 200 has range 800; at value 400
            // the percent is 0.5, and a target with range 600 gets 300. A source that cannot
            // scroll has range 0, and at value 0 the division 0/0f gives NaN, which the cast turns
            // into 0.
            int newVal = (int) (percent * range1);

            // This fires the target's own listeners, which return at once because the flag is set.
            targetScrollBar.setValue(newVal);
        }
    }
}
