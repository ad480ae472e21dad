package com.talnoro.tags.context;

public class TagEditingContextTagDataStore {
}

