package com.talnoro.fieldactions;

public interface FieldActionObject {
}

