package com.talnoro.fieldactions.store;

public class StoreAction extends FieldAction {
}

