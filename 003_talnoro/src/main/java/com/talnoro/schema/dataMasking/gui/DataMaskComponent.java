/*
 * Builds a panel with a button row above a card area. One Controller per component is handed to
 * both the buttons and the cards, so they share it. Selection providers passed in are forwarded to
 * that same controller.
 */
package com.talnoro.schema.dataMasking.gui;

import com.talnoro.ghTester.project.core.Project;

import info.clearthought.layout.TableLayout;

import javax.swing.JComponent;

import org.eclipse.jface.viewers.ISelectionProvider;

public class DataMaskComponent extends JComponent {

    private final Buttons m_buttons;
    private final Cards m_cards;
    private final Controller m_controller = new Controller();

    public DataMaskComponent( final Project project ) {
        // m_controller is set at its declaration, which runs before this constructor body, so it
        // is already non-null here.
        this.m_buttons = new Buttons( this.m_controller );
        this.m_cards = new Cards( this.m_controller, project );
        X_build();
    }

    public void addSelectionProvider( final ISelectionProvider provider ) {
        this.m_controller.addSelectionProvider( provider );
    }

    private void X_build() {
        X_layoutComponents();
    }

    private void X_layoutComponents() {
        // The 10-pixel side columns frame a filling centre column, and the rows are a 5-pixel top
        // gap, buttons at preferred height, a 10-pixel gap, cards filling the rest and a 10-pixel
        // bottom gap, so the buttons go in cell 1,1 and the cards in 1,3.
        setLayout( new TableLayout( new double[][]{ { 10, TableLayout.FILL, 10 }, { 5, TableLayout.PREFERRED, 10,
            TableLayout.FILL, 10 } } ) );
        add( this.m_buttons, "1,1" );
        add( this.m_cards, "1,3,1,3" );
    }

}
