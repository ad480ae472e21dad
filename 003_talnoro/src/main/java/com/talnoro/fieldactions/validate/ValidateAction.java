package com.talnoro.fieldactions.validate;

public abstract class ValidateAction extends com.talnoro.fieldactions.FieldAction {
}

