/*
 * Supplies table cell editors for function and assert field actions. Each gets a function text
 * editor, and assert actions also get the assert context tag store. Optional decorators wrap the
 * component, and any other action gets null.
 */
package com.talnoro.ghTester.fieldaction;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.gui.CellEditorFactory;
import com.talnoro.fieldactions.validate.AssertAction;
import com.talnoro.fieldactions.value.FunctionAction;
import com.talnoro.ghTester.fieldaction.validate.function.AssertActionImpl;
import com.talnoro.ghTester.gui.FunctionValueEditor;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.TagAwareCellEditor;
import com.talnoro.utils.genericGUI.GHTextComponents;

import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;

public class GHTesterCellEditorFactory extends CellEditorFactory {

    @Override
    public TableCellEditor newInstanceXXX(FieldAction fa, TagDataStore tds, CellEditorFactory.Decorator...wrap) {
        if (fa instanceof FunctionAction || fa instanceof AssertAction) {
            // Function actions keep a null context store.
            TagDataStore btds = null;
            if (fa instanceof AssertAction) {
                btds = AssertActionImpl.getContextTDS(null);
            }
            FunctionValueEditor fve = new FunctionValueEditor(tds, btds);
            JComponent node = fve.getTextArea();
            // Each decorator wraps the result of the previous one, so the last in the array ends
            // up outermost, while the bare text area is still passed separately to
            // GHTextComponents.create.
            if(wrap!=null) {
                for(CellEditorFactory.Decorator d : wrap) {
                    node = d.decorate(node);
                }
            }
            return new TagAwareCellEditor(GHTextComponents.create(node, fve.getTextArea()));
        }
        else {
            return null;
        }
    }

}
