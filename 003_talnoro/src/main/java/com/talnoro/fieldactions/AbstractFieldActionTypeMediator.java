package com.talnoro.fieldactions;

public abstract class AbstractFieldActionTypeMediator implements FieldActionTypeMediator {
}

