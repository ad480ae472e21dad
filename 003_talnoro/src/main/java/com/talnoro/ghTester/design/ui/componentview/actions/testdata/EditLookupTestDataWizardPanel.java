/*
 * Wizard panel that shows and edits the lookup values of a test, each a pair of a tag name and its
 * %%name%% form. The pairs are held in an event list that backs a two-column table. On load,
 * setDefaultAttributes walks the test tree from the root node in the context, collects the store
 * tags of every action definition, and writes their pairs to the context; the panel then copies
 * that collection into its list. The edit button replaces the list with tags picked from the
 * test's tag data store. validateFinish copies the list back into the context before the shared
 * finish checks run.
 */
package com.talnoro.ghTester.design.ui.componentview.actions.testdata;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.swing.EventTableModel;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodes;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagType;
import com.talnoro.tags.gui.TagDataStoreFrame;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Wizard panel that lets the user choose the tags used as lookup values.
 */
class EditLookupTestDataWizardPanel extends WizardPanel {

    /**
     * Shows values through an EventTableModel, so later changes to the list appear in the table
     * without further calls.
     */
    private final JTable lookupsTable;
    /**
     * Live list of (tag name, lookup value) pairs; loadWizardContext and the edit action rewrite
     * it, and validateFinish reads it.
     */
    private final EventList<PairValue<String, String>> values = new BasicEventList<PairValue<String, String>>();
    private final JButton edit;

    /**
     * Maps a pair to two columns: the tag name as key and the %%-wrapped text as lookup value. Any
     * index other than 0 or 1 throws IllegalArgumentException.
     */
    private static class LookupTestDataTableFormat implements TableFormat<PairValue<String, String>> {
        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(final int column) {
            switch (column) {
            case 0:
                return GHMessages.EditLookupTestDataWizardPanel_columnKey;
            case 1:
                return GHMessages.EditLookupTestDataWizardPanel_lookupValue;
            default:
                throw new IllegalArgumentException("Invalid column index: " + column);
            }
        }

        @Override
        public Object getColumnValue(final PairValue<String, String> rowValue, final int column) {
            switch (column) {
            case 0:
                return rowValue.getFirst();
            case 1:
                return rowValue.getSecond();
            default:
                throw new IllegalArgumentException("Invalid column index: " + column);
            }
        }
    }

    /**
     * Adds the store tags of each ActionDefinition node it visits to the given collection; nodes
     * with any other resource type add nothing.
     */
    private static class GetStoreTagsVisitor implements  Visitor<TestNode>{

        private final Collection<String> tags;

        public GetStoreTagsVisitor(Collection<String> tags) {
            this.tags = tags;
        }

        @Override
        public void visit(TestNode visited) {
            EditableResource resource = visited.getResource();
            if (resource instanceof ActionDefinition) {
                tags.addAll(Arrays.asList(((ActionDefinition)resource).getStoreTags()));
            }
        }
    }

    public EditLookupTestDataWizardPanel() {
        // Built before buildGUI, which lays out both the table and the edit button.
        this.lookupsTable = createlookupTable(this.values);
        this.edit = new JButton(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/edit.png"));
        this.edit.setToolTipText(GHMessages.EditLookupTestDataWizardPanel_editTheLookupValues);

        buildGUI();
        addActions();
    }

    @Override
    public void loadWizardContext(final WizardContext context) {
        // Recomputes the defaults from the test tree first, so the context attribute is
        // overwritten and the list shown is rebuilt from the store tags on every load.
        EditLookupTestDataWizardPanel.setDefaultAttributes(context);

        @SuppressWarnings("unchecked")
        final Collection<PairValue<String, String>> contextValues = (Collection<PairValue<String, String>>) context.getAttribute(EditTestDataWizard.LOOKUP_VALUE_TAGS);
        // Clears before adding so a reload does not append a second copy of the values.
        this.values.clear();
        this.values.addAll(contextValues);
    }

    @Override
    public boolean canFinish() {
        // Finish is always offered; the real checks happen in validateFinish.
        return true;
    }

    @Override
    public boolean validateFinish(final List<String> errors) {
        // Copies into a plain ArrayList so the context holds a snapshot rather than the event list
        // the table is bound to.
        final List<PairValue<String, String>> lookupValues = new ArrayList<PairValue<String, String>>();
        lookupValues.addAll(this.values);

        getWizardContext().setAttribute(EditTestDataWizard.LOOKUP_VALUE_TAGS, lookupValues);
        return EditTestDataWizardUtils.validateFinish(errors, getWizardContext());
    }

    @Override
    public void finish() {
        EditTestDataWizardUtils.doFinish(getWizardContext(), GeneralGUIUtils.getWindowForParent(this));
    }

    private void buildGUI() {
        // Columns are label, 5px gap, stretching table, 5px gap and button. Rows are a preferred
        // row, a 5px gap and a second preferred row, which the table spans from cell 2,0 to 2,2.
        final JPanel main = new JPanel(new TableLayout(new double[][]{
                {TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED},
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
        }));
        main.setBorder(GeneralGUIUtils.emptyBorder());

        main.add(new JLabel(GHMessages.EditLookupTestDataWizardPanel_lookupValues), "0,0");
        main.add(new JScrollPane(this.lookupsTable), "2,0,2,2");
        main.add(this.edit, "4,0");

        setLayout(new BorderLayout());
        add(BannerPanel.create(GHMessages.EditLookupTestDataWizardPanel_configureLookups,
                GHMessages.EditLookupTestDataWizardPanel_liikupValuesTags), BorderLayout.NORTH);
        add(main, BorderLayout.CENTER);
    }

    private void addActions() {
        this.edit.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        // The test definition supplies the tag data store the user chooses from.
                        final TestDefinition testDef = (TestDefinition)getWizardContext().getAttribute(EditTestDataWizard.TEST_DEFINITION_ATTRIB);

                        final BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder()
                                .title(GHMessages.EditLookupTestDataWizardPanel_selectLookupValues)
                                .text(GHMessages.EditLookupTestDataWizardPanel_selectTheTagsToUseLookupValues);

                        // Passes the keys of the current pairs and limits the choice to USER tags.
                        final List<Tag> tags = TagDataStoreFrame.selectTags(
                                testDef.getTagDataStore(), EditLookupTestDataWizardPanel.this, b, PairValue.getFirsts(
                                        EditLookupTestDataWizardPanel.this.values), new TagType[]{TagType.USER});

                        // A null result leaves the list as it was. Otherwise the whole list is
                        // replaced, not merged, so any tag left out of the selection is dropped.
                        if (tags != null) {
                            EditLookupTestDataWizardPanel.this.values.clear();
                            for (final Tag tag : tags) {
                                EditLookupTestDataWizardPanel.this.values.add(convertToLookupValue(tag.getName()));
                            }
                        }
                    }
                }
                );
    }

    /**
     * For example, tag name userId gives the pair (userId, %%userId%%).
     */
    private static PairValue<String, String> convertToLookupValue(final String tagName) {
        return PairValue.of(tagName, "%%" + tagName + "%%");
    }

    /**
     * Collects into a HashSet sized to the number of names, so the pairs come back in no set
     * order.
     */
    private static Collection<PairValue<String, String>> fillValuesFromTagNames(final List<String> tagNames) {
        final Collection<PairValue<String, String>> ret = new HashSet<PairValue<String, String>>(tagNames.size());
        for (final String tagName : tagNames) {
            ret.add(convertToLookupValue(tagName));
        }

        return ret;
    }

    private static JTable createlookupTable(final EventList<PairValue<String, String>> values) {
        final JTable table = new JTable(new EventTableModel<PairValue<String, String>>(values, new LookupTestDataTableFormat()));
        // Sizes the viewport to three rows; single selection allows only one row to be selected at
        // a time.
        GeneralGUIUtils.setVisibleRowCount(table, 3);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return table;
    }

    /**
     * Fills LOOKUP_VALUE_TAGS from the tree under ROOT_NODE_ATTRIB. The attribute holds a HashSet
     * of pairs here, while validateFinish later stores an ArrayList.
     */
    public static void setDefaultAttributes(final WizardContext context) {
        final TestNode root = (TestNode)context.getAttribute(EditTestDataWizard.ROOT_NODE_ATTRIB);

        final List<String> storeTags = new ArrayList<String>();
        TestNodes.doDepthFirstWalk(root, new GetStoreTagsVisitor(storeTags));
        context.setAttribute(EditTestDataWizard.LOOKUP_VALUE_TAGS, fillValuesFromTagNames(storeTags));
    }
}
