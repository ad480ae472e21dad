package com.talnoro.fieldactions.validate.element;

public class ElementValidateAction extends com.talnoro.fieldactions.FieldAction {
}

