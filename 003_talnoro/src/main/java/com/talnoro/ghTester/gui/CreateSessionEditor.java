/*
 * Edits a create-session action as a table with one row per session key of the enclosing stub.
 * Only the pattern column can be typed into, and the example column shows a random string
 * generated from that pattern. Keys come from the stub definition's session properties when the
 * editor is built, and a listener registered in the constructor and removed in dispose keeps them
 * current. Every table change reaches fireDirty through a model listener, and doSave copies the
 * key-to-pattern map back into the action definition. When the test definition is not a stub, only
 * a message label is shown.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.session.StubSessionPropertiesAdapter;
import com.talnoro.ghTester.stub.session.StubSessionPropertiesListener;
import com.talnoro.utils.regexparser.RegExpParseException;
import com.talnoro.utils.regexparser.RegularExpressionComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Editor panel that will manage the definition of the value patters of the 
 * session tag keys.
 */
public class CreateSessionEditor extends AbstractActionEditor<CreateSessionActionDefinition> {
    /** The value component. */
    private final JComponent editor;
    /**
     * Null when the editor was opened for a test definition that is not a StubDefinition; every
     * use checks for that first.
     */
    private final StubDefinition stubDefinition;
    
    
    /**
     * Rows are keyNames in list order, while each key's pattern and example live in keyNameToData;
     * setKeyNames keeps both holding the same keys.
     */
    private static class SessionKeyValueModel extends AbstractTableModel {
        private static final class KeyData {
            String valuePattern;
            String exampleValue;
        }
        
        private final List<String> keyNames = new ArrayList<>(); 
        private final Map<String, KeyData> keyNameToData = new HashMap<>();
        
        @Override
        public int getRowCount() {
            return keyNames.size();
        }
        
        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
            case 0: return GHMessages.CreateSessionEditor_sessionKey;
            case 1: return GHMessages.CreateSessionEditor_valuePattern;
            case 2: return GHMessages.CreateSessionEditor_exampleValue;
            // An out-of-range index yields a formatted message carrying the index instead of an
            // exception.
            default: return MessageFormat.format(GHMessages.CreateSessionEditor_invalidColumnIndex, Integer.valueOf(column));
            }
        }
        
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            String keyName = keyNames.get(rowIndex);
            
            switch (columnIndex) {
            case 0: return keyName;
            // A key just added by setKeyNames has no pattern yet, so this and the example column
            // return null until a pattern is set.
            case 1: return keyNameToData.get(keyName).valuePattern;
            case 2: return keyNameToData.get(keyName).exampleValue;
            default: return MessageFormat.format(GHMessages.CreateSessionEditor_invalidColumnIndex2, Integer.valueOf(columnIndex));
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex == 1) {
                return true;
            }
            return false;
        }
        
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (columnIndex != 1) {
                Logger.getLogger(getClass().getName()).finest("Attempt to set value for column index: " + columnIndex);
                return;
            }
            
            KeyData keyData = keyNameToData.get(keyNames.get(rowIndex));
            String valuePattern = String.valueOf(aValue);
            // Re-entering the same pattern returns early, so the example is not regenerated and no
            // change event reaches fireDirty; a fresh key's null pattern never matches, so its
            // first pattern always goes through.
            if (valuePattern.equals(keyData.valuePattern)) {
                //nothing to do;
                return;
            }
            
            keyData.valuePattern = valuePattern;
            
            try {
                // The example is a random string built from the new pattern; a pattern that fails
                // to parse stores a fixed error text in the example column instead.
                keyData.exampleValue = new RegularExpressionComponent(valuePattern).generateRandomString();
            } catch (RegExpParseException e) {
                keyData.exampleValue = "Invalid Pattern Expression";
            }finally{
                // Fired in finally so the view refreshes and the editor is marked dirty for valid
                // and invalid patterns alike.
                fireTableDataChanged();
            }
        }
        
        
        public void setKeyNames(Collection<String> keyNames) {
            // Diffs the new names against the stored ones: for stored {a, b} and new [b, c],
            // newKeys is {c} and oldKeys is {a}, so a's data is dropped, b keeps its pattern and
            // example, and c gets an empty KeyData.
            Set<String> newKeys = new HashSet<>(keyNames);
            newKeys.removeAll(keyNameToData.keySet());
            Set<String> oldKeys = new HashSet<>(keyNameToData.keySet());
            oldKeys.removeAll(keyNames);
            
            keyNameToData.keySet().removeAll(oldKeys);
            // Row order follows the given collection's iteration order; a name listed twice gives
            // two rows sharing one KeyData.
            this.keyNames.clear();
            this.keyNames.addAll(keyNames);
            
            for (String newKey : newKeys) {
                keyNameToData.put(newKey, new KeyData());
            }
            
            fireTableDataChanged();
        }
        
        public void setKeyPatterns(Map<String, String> keyNameToPattern) {
            for (int rowIndex = 0; rowIndex < keyNames.size(); rowIndex++) {
                // Keys missing from the map are left untouched; each match goes through setValueAt
                // so its example is generated as if it had been typed.
                String pattern = keyNameToPattern.get(keyNames.get(rowIndex));
                if (pattern != null) {
                    setValueAt(pattern, rowIndex, 1);
                }
            }
        }
        
        public Map<String, String> getKeyNameToPatternMap() {
            Map<String, String> ret = new HashMap<>();
            for (String keyName : keyNames) {
                // Keys never given a pattern map to null.
                ret.put(keyName, keyNameToData.get(keyName).valuePattern);
            }
            
            return Collections.unmodifiableMap(ret);
        }
    }
    
    /**
     * Field initializers run after the superclass constructor and before the constructor body, so
     * the model and table already exist when createEditor uses them.
     */
    private final SessionKeyValueModel tableModel = buildTableModel();
    private final JTable table = new JTable(tableModel);
    
    private final StubSessionPropertiesListener sessionPropertiesListener = new StubSessionPropertiesAdapter() {
        @Override
        public void keysChanged(Collection<String> keys) {
            // Keeps rows in step with later key changes on the stub, and setKeyNames preserves the
            // patterns of keys that remain.
            tableModel.setKeyNames(keys);
        }
    };
    

    /**
     * Create an editor for the action.
     */
    public CreateSessionEditor( CreateSessionActionDefinition def, TestDefinition td) {
        super( def );
        this.stubDefinition = td instanceof StubDefinition ? (StubDefinition) td : null;
        
        // Built once here; getComponent returns this same instance every time.
        editor = stubDefinition != null ? createEditor() : createErrorEditor();
        
        if (stubDefinition != null) {
            stubDefinition.getSessionProperties().addStubSessionPropertiesListener(sessionPropertiesListener);
        }
    }
    
    @Override
    public void dispose() {
        if (stubDefinition != null) {
            stubDefinition.getSessionProperties().removeStubSessionPropertiesListener(sessionPropertiesListener);
        }
        super.dispose();
    }

    /**
     * Implementation method to save the component state.
     */
    @Override
    public void doSave() {
        // With no stub definition the model has no rows, so an empty map is saved.
        getResource().setValues(tableModel.getKeyNameToPatternMap());
    }

    /**
     * Get the component to display as the editor for the resource.
     * @param parent The component that is the 'parent' of the editor.
     * @return The component.
     */
    @Override
    protected JComponent getComponent( Component parent ) {
        return editor;
    }
    
    private JComponent createErrorEditor() {
        JPanel ret = new JPanel(new BorderLayout());
        ret.add(new JLabel(GHMessages.CreateSessionEditor_createSessionAction), BorderLayout.NORTH);
        return ret;
    }
    
    private JComponent createEditor() {
        final JPanel ret = new JPanel( new BorderLayout() );

        ret.add(new JScrollPane(table), BorderLayout.CENTER);
        
        // Keys must be loaded before patterns, since setKeyPatterns only fills rows that already
        // exist.
        tableModel.setKeyNames(stubDefinition.getSessionProperties().getKeys());
        tableModel.setKeyPatterns(getResource().getValues());
        
        return ret;
    }

    private SessionKeyValueModel buildTableModel() {
        SessionKeyValueModel model = new SessionKeyValueModel();
        
        // Any model event, whether a user edit, a pattern load or a key change, marks the editor
        // dirty.
        model.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                fireDirty();
            }
        });
        
        
        
        return model;
    }
}
