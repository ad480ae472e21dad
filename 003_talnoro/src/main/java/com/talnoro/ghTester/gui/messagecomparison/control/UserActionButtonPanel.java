package com.talnoro.ghTester.gui.messagecomparison.control;

import com.talnoro.ghTester.gui.messagecomparison.useraction.UserActionFactory;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

class UserActionButtonPanel extends JPanel{

    private final UserActionFactory userActionFactory;

    UserActionButtonPanel(UserActionFactory userActionFactory, int buttonWidth) {
        this.userActionFactory = userActionFactory;
        addUIComponents(buttonWidth);
    }

    private void addUIComponents(int buttonWidth) {

        List<Action> nextActions = userActionFactory.createUserActions();

        int numberOfActions = nextActions.size();
        // One preferred-height row per action plus one fill row that absorbs spare height. With 3
        // actions this is {PREFERRED, PREFERRED, PREFERRED, FILL}. An empty list gives a single
        // fill row and no buttons.
        double[] rows = new double[ numberOfActions + 1 ];
        for (int i=0; i<numberOfActions; i++ ) {
            rows[i] = -2.0d;
        }
        // the last row takes up the remaining space
        rows[ numberOfActions ] = -1.0d;

        double size[][] =
        {{TableLayout.FILL},    /*cols*/
         rows
        };

        setLayout( new TableLayout(size) );

        for (int i=0; i<numberOfActions; i++ ) {
            JButton actionButton = new JButton( nextActions.get(i) );
            Dimension dim = actionButton.getPreferredSize();
            // Only the width is forced, so every button lines up at buttonWidth; the height stays
            // the button's preferred height.
            dim.width=buttonWidth;
            actionButton.setPreferredSize( dim );
            // TableLayout constraint "column,row": column 0, row i.
            add(actionButton, "0," + i ); //$NON-NLS-1$
        }
    }

}
