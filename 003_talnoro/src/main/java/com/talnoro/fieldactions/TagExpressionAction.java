package com.talnoro.fieldactions;

public abstract class TagExpressionAction extends FieldAction {
}

