package com.talnoro.tags;

public class LazyCreateTagDataStore {
}

