package com.talnoro.ghTester.mapper.gui;

import com.talnoro.ghTester.mapper.Mapping;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class TagMapperCellRenderer extends DefaultTableCellRenderer
{
    /**
     * The error border draws a red line around the look-and-feel text field border, taken once
     * when the class loads.
     */
    private static Border s_emptyBorder = (Border)UIManager.getDefaults().get( "TextField.border" );
    private static Border s_errorBorder = new CompoundBorder( BorderFactory.createLineBorder( Color.RED ), s_emptyBorder );

    public static final String DO_NOTHING_ICON_PATH="com/talnoro/ghTester/images/stop.gif";
    public static final String USE_DEFAULT_ICON_PATH="com/talnoro/ghTester/images/reset.gif";
    public static final String REQUEST_USER_TEST_ICON_PATH="com/talnoro/ghTester/images/resetActions.gif";
    public static final String REQUEST_USER_ITER_ICON_PATH="com/talnoro/ghTester/images/resetAfterIter.gif";
    public static final String TEST_DATA_ICON_PATH="com/talnoro/ghTester/images/Import16.gif";

    /**
     * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    @Override
    public Component getTableCellRendererComponent( JTable table , Object value , boolean isSelected , boolean hasFocus , int row , int column ) {
        super.getTableCellRendererComponent( table , value , isSelected , hasFocus , row , column );
        String iconPath=null;

        // The renderer instance is shared by every cell. A tooltip left over from an earlier cell
        // is cleared here, but only for Mapping values.
        if(value instanceof Mapping) {
            Mapping m = (Mapping) value;

            // clear tooltip text
            setToolTipText( null );

            switch (m.getType()) {

                case Mapping.TEST_DATA: // use test data
                    iconPath = TEST_DATA_ICON_PATH;
                    break;

                case Mapping.DO_NOTHING: // do nothing
                    iconPath = DO_NOTHING_ICON_PATH;
                    break;

                case Mapping.USE_DEFAULT_VALUE: // use default
                    iconPath = USE_DEFAULT_ICON_PATH;
                    break;

                case Mapping.REQUEST_ON_FIRST_ITERATION: // request once per test
                    iconPath = REQUEST_USER_TEST_ICON_PATH;
                    break;

                case Mapping.REQUEST_ON_EVERY_ITERATION: // request every iteration
                    iconPath = REQUEST_USER_ITER_ICON_PATH;
                    break;

                // MISSING_TEST_DATA uses the test data icon plus a red border and tooltip to flag it. The
                // border lasts only for this cell, because the superclass call sets the border
                // again on every render.
                case Mapping.MISSING_TEST_DATA: // test data column not found
                    iconPath = TEST_DATA_ICON_PATH;
                    setBorder( s_errorBorder );
                    setToolTipText( GHMessages.TagMapperCellRenderer_testDataColumn );
                    break;
            }
        }
        // Unknown types leave the icon unchanged.
        if( iconPath != null ) {
			setIcon( GeneralGUIUtils.getIcon( iconPath ) );
		}
        return this;
    }
}
