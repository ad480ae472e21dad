package com.talnoro.fieldactions.value.value;

public class ValueAction extends com.talnoro.fieldactions.FieldAction {
}

