package com.talnoro.schema.dataMasking.gui;

/**
 * The UI for when a node that can be masked is selected
 */
class ValidSelectionCard extends InfoSelectionCard {

    /** The name of this card */
    static final String NAME = "valid_selection";

    /**
     * The HTML resource shown when the selected node can be masked.
     */
    @Override
    String getHtmlFileName() {
        return "valid_selection.html";
    }    
}
