package com.talnoro.schema.dataMasking.gui.wizard;

/**
 * Keys for WizardContext attributes that carry choices from one panel to the next.
 */
class DataMaskWizardConstants {

    /** the technique selected in the first wizard panel */
    static final String CHOSEN_TECHNIQUE = "chosen_technique";

    /** the group of fieldActions configured in the previous panel */
    static final String CONFIGURED_ACTION_GROUP = "configured_action_group";
}
