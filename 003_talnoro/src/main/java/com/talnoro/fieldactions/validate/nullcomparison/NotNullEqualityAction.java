package com.talnoro.fieldactions.validate.nullcomparison;

public class NotNullEqualityAction extends com.talnoro.fieldactions.FieldAction {
}

