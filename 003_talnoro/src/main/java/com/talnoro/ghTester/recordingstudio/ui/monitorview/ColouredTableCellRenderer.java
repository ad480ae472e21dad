/*
 * Wraps another table cell renderer and recolours its component by row. Unselected cells with a
 * null value get a grey background. Other unselected cells take background and foreground colours
 * from a function given the row index, or white on black when it returns null. Selected cells keep
 * the wrapped renderer's colours.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.utils.PairValue;
import com.google.common.base.Function;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ColouredTableCellRenderer implements TableCellRenderer {

    /**
     * Must be set through setDecoratedRenderer before rendering. It is not final so one instance
     * can wrap a different renderer for each cell.
     */
    private TableCellRenderer decoratedRenderer;
    private final Function<Integer, PairValue<Color, Color>> colourFunction;

    public ColouredTableCellRenderer(Function<Integer, PairValue<Color, Color>> colourFunction) {
        this.colourFunction = colourFunction;
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        Component ret = decoratedRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        
        if (isSelected == false) {
            
            if(value == null) {
                ret.setBackground(Color.GRAY);
                
            }else {
                
                final PairValue<Color, Color> colors = this.colourFunction.apply(row);
                
                if(colors != null) {
                    ret.setBackground(colors.getFirst());
                    ret.setForeground(colors.getSecond());
                    
                }else {
                    ret.setBackground(Color.WHITE);
                    ret.setForeground(Color.BLACK);
                }
            }
        }
        return ret;
    }

    public void setDecoratedRenderer(TableCellRenderer renderer) {
        decoratedRenderer = renderer;
    }
}
