package com.talnoro.fieldactions.masking;

public abstract class DataMaskFieldAction extends com.talnoro.fieldactions.FieldAction {
}

