package com.talnoro.fieldactions.value.nullvalue;

public class NullValueAction extends com.talnoro.fieldactions.FieldAction {
}

