package com.talnoro.fieldactions.validate.nullcomparison;

public class IsNullEqualityAction extends com.talnoro.fieldactions.FieldAction {
}

