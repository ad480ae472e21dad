package com.talnoro.tags;

public class MapTagDataStore {
}

