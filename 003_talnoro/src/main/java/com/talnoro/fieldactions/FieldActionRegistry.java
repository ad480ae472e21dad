package com.talnoro.fieldactions;

public final class FieldActionRegistry {
}

