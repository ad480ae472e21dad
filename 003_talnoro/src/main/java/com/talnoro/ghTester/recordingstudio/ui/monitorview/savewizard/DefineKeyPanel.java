/*
 * Builds a Swing panel that lists candidate key paths as check boxes, plus a "save as field" check
 * box and a name text field. The constructor fills the list from node–path pairs and checks every
 * entry. It seeds the name field with the most frequent hierarchical name among the paired nodes
 * and the selected node. Callers read the result back through getkeys, isSaveAsField and
 * getFieldName.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.rule.Path;
import com.talnoro.utils.Iterables;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.checkboxlist.CheckBoxList;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * A panel for allowing the user to define which fields should be used to key
 * messages with other instances of similar path.
 */
public class DefineKeyPanel extends JPanel {

    protected static final String BANNER_TEXT = GHMessages.DefineKeyPanel_aSearchMessage;


    /**
     * Its items are the node–path pairs themselves, which is why getkeys and the display strategy
     * can cast items straight back to PairValue.
     */
    private final CheckBoxList keylist;
    private final JCheckBox saveAsField;
    private final JTextField fieldName;

    public DefineKeyPanel(final Collection<PairValue<MessageFieldNode, Path>> paths, final MessageFieldNode selectedNode) {
        // The list must exist before buildGUI runs, because buildGUI wraps it in a scroll pane.
        this.keylist = createCheckBoxList(paths);
        this.saveAsField = new JCheckBox(GHMessages.DefineKeyPanel_saveAsFielsType);
        // The selected node joins the nodes from the pairs in the default-name vote, so
        // getDefaultName always receives at least one node from here.
        List<MessageFieldNode> asList = Iterables.asList(PairValue.getFirsts(paths));
        asList.add(selectedNode);
        this.fieldName = new JTextField(getDefaultName(asList));
        buildGUI();
        setDefaultState();
        addListeners();
    }

    public Set<PairValue<MessageFieldNode, Path>> getkeys() {
        // The result is a HashSet, so the check order is lost and pairs that PairValue's equals
        // treats as equal become one entry. An empty set comes back when nothing is checked.
        Object[] checkedItems = keylist.getCheckedItems();
        Set<PairValue<MessageFieldNode, Path>> ret = new HashSet<PairValue<MessageFieldNode,Path>>();
        for (Object object : checkedItems) {
            // This unchecked cast holds only because createCheckBoxList passes nothing but pairs
            // to setData.
            @SuppressWarnings("unchecked")
            PairValue<MessageFieldNode, Path> v = (PairValue<MessageFieldNode, Path>) object;
            ret.add(v);
        }
        return ret;
    }

    public boolean isSaveAsField() {
        return saveAsField.isSelected();
    }
    
    public String getFieldName() {
        return fieldName.getText();
    }

    private CheckBoxList createCheckBoxList(final Collection<PairValue<MessageFieldNode, Path>> paths) {
        
        CheckBoxList list = new CheckBoxList();
        list.setData(paths.toArray());
        // Each row shows the path's short form, with the path's tooltip text and no icon. The node
        // half of the pair is not used for display.
        list.setDisplayStrategy(new CheckBoxList.CheckBoxListDisplayStrategy() {

            @SuppressWarnings("unchecked")
            public String getToolTipText(final Object value, final boolean checked) {
                PairValue<MessageFieldNode, Path> pairValue = (PairValue<MessageFieldNode, Path>) value;
                return pairValue.getSecond().getToolTipText();
            }

            @SuppressWarnings("unchecked")
            public String getText(final Object value, final boolean checked) {
                PairValue<MessageFieldNode, Path> pairValue = (PairValue<MessageFieldNode, Path>) value;
                return pairValue.getSecond().getShortForm();
            }

            public Icon getIcon(final Object value) {
                return null;
            }
        });
        return list;
    }
    
    private void buildGUI() {
        // There are three columns (preferred width, a 5-pixel gap, fill) and three rows (fill, a
        // 5-pixel gap, preferred height).
        this.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.FILL, 5, TableLayout.PREFERRED } }));
        
        // The list spans columns 0 to 2 of the top row. The check box and the text field share the
        // bottom row on either side of the gap column.
        add(new JScrollPane(keylist), "0,0,2,0");
        add(saveAsField, "0,2");
        add(fieldName, "2,2");
    }

    private void setDefaultState() {
        keylist.checkAllCheckboxes();
    }

    private void addListeners() {
        saveAsField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // The name field's enabled state follows the check box only from the first click
                // onward.
                fieldName.setEnabled(saveAsField.isSelected());
            }
        });
    }
    
    /**
     * Counts each node's hierarchical name and returns the name with the highest count. Names A,
     * B, A give A=2, B=1, so A is returned. Input with no nodes returns null.
     */
    private static String getDefaultName(Iterable<MessageFieldNode> chosenNodes) {
        Integer max = 0;
        Map<String, Integer> names = new LinkedHashMap<String, Integer>();

        for (MessageFieldNode messageFieldNode : chosenNodes) {
            String nameField = MessageProcessingUtils.getHierarchicalNodeName(messageFieldNode);
            Integer nameCount = names.get(nameField);
            if(nameCount == null) {
                nameCount = 0;
            }
            nameCount++;
            names.put(nameField, nameCount);
            // The comparison with < unboxes both Integers, so the values are compared numerically.
            if(max < nameCount) {
                max = nameCount;
            }
        }
        // find max used names
        for (Map.Entry<String, Integer> names2 : names.entrySet()) {
            if(names2.getValue().equals(max)) {
                return names2.getKey();
            }
        }
        return null;
    }
}
