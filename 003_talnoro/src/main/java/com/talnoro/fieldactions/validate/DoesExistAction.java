package com.talnoro.fieldactions.validate;

public class DoesExistAction extends com.talnoro.fieldactions.FieldAction {
}

