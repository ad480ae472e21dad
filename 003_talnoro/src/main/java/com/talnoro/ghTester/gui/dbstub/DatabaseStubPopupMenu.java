/*
 * Builds a popup menu with one item per given action, in list order. Each item carries the Source
 * it was built with in a public field that menu handlers can read.
 */
package com.talnoro.ghTester.gui.dbstub;

import java.util.List;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class DatabaseStubPopupMenu extends JPopupMenu {
    private static final long serialVersionUID = 1L;

    public static enum Source {
        QUERIES, TABLES, SEQUENCES, STORED_PROCEDURES;
    }

    public DatabaseStubPopupMenu(List<Action> actions, Source source) {
        for (Action action : actions) {
            add(new EditMenuItem(action, source));
        }
    }

    static class EditMenuItem extends JMenuItem {
        private static final long serialVersionUID = 1L;
        public final Source source;

        EditMenuItem(Action action, Source source) {
            super(action);
            this.source = source;
        }
    }
}
