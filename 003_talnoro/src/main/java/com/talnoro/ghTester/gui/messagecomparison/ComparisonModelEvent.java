package com.talnoro.ghTester.gui.messagecomparison;

/**
 * An event carries only a type string, to be compared against the constants below. Instances come
 * only from the static factories because the constructor is private.
 */
public class ComparisonModelEvent {
    public static final String UPDATED = "expected_updated";
    public static final String SWITCHED = "expected_switched";
    /**
     * A field action was added, modified or removed.
     */
    public static final String FIELD_ACTION_CHANGED = "field_action_changed";

    private final String type;

    private ComparisonModelEvent(String type){
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static ComparisonModelEvent createUpdateEvent(){
        return new ComparisonModelEvent(UPDATED);
    }

    public static ComparisonModelEvent createSwitchEvent(){
        return new ComparisonModelEvent(SWITCHED);
    }

    /**
     * @return an event representing the fact the field actions changed.
     */
    public static ComparisonModelEvent createFieldActionEvent(){
        return new ComparisonModelEvent(FIELD_ACTION_CHANGED);
    }

}
