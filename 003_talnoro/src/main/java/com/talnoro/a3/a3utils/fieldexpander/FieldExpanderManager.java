package com.talnoro.a3.a3utils.fieldexpander;

public final class FieldExpanderManager {
}
