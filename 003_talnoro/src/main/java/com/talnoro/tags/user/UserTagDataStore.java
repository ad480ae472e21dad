package com.talnoro.tags.user;

public interface UserTagDataStore {
}

