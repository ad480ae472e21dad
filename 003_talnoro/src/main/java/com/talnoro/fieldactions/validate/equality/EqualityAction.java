package com.talnoro.fieldactions.validate.equality;

public class EqualityAction extends com.talnoro.fieldactions.FieldAction {
}

