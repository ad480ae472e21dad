package com.talnoro.ghTester.console.model;

import com.talnoro.ghTester.gui.DocumentConsole;

import java.awt.Point;

import javax.swing.text.DefaultStyledDocument;

public class TestConsole extends DocumentConsole {

    /**
     * Starts at the origin. setViewPosition stores the point as given, so null is kept too.
     */
    private Point m_viewPosition  = new Point(0,0);

    /**
     * Construct the a console.
     */
    public TestConsole() {
        super(new DefaultStyledDocument());
    }

    /**
     * Sets the view position at when disposed.
     * @param point
     */
    public void setViewPosition(Point point) {
        m_viewPosition = point;
    }

    /**
     * Returns the viewed position. Default will be (0,0)
     * @return the position.
     */
    public Point getViewPosition() {
        return m_viewPosition;
    }

}
