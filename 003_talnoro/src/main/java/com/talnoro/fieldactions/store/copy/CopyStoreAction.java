package com.talnoro.fieldactions.store.copy;

public class CopyStoreAction extends FieldAction {
}

