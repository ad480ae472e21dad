/*
 * Informational card that shows the invalid_selection.html page through its base class.
 */
package com.talnoro.schema.dataMasking.gui;

class InvalidSelectionCard extends InfoSelectionCard {

    static final String NAME = "invalid_selection";

    @Override
    String getHtmlFileName() {
        return "invalid_selection.html";
    }

}
