/*
 * Lists where the action editor can be placed. Each constant gives the JSplitPane add location and
 * orientation to use, plus a localised display name through toString. Popup uses no split pane, so
 * it returns null and -1 in place of those values.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import javax.swing.JSplitPane;

import com.talnoro.ghTester.nls.GHMessages;

public enum ActionEditorPosition {
    Bottom {
        @Override
        public String getSplitPaneAddLocation() {
            return JSplitPane.BOTTOM;
        }

        @Override
        public int getSplitPaneOrientation() {
            return JSplitPane.VERTICAL_SPLIT;
        }

        @Override
        public String toString() {
            return GHMessages.ActionEditorPosition_0;
        }
    },
    Right {
        @Override
        public String getSplitPaneAddLocation() {
            return JSplitPane.RIGHT;
        }

        @Override
        public int getSplitPaneOrientation() {
            return JSplitPane.HORIZONTAL_SPLIT;
        }

        @Override
        public String toString() {
            return GHMessages.ActionEditorPosition_1;
        }
    },
    Popup {
        @Override
        public String getSplitPaneAddLocation() {
            return null;
        }

        @Override
        public int getSplitPaneOrientation() {
            return -1;
        }

        @Override
        public String toString() {
            return GHMessages.ActionEditorPosition_2;
        }
    };

    public abstract String getSplitPaneAddLocation();

    public abstract int getSplitPaneOrientation();
}
