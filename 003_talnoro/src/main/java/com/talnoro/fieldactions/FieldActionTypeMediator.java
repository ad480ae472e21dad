package com.talnoro.fieldactions;

public interface FieldActionTypeMediator {
}

