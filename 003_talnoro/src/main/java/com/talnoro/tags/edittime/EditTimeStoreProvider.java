package com.talnoro.tags.edittime;

public final class EditTimeStoreProvider {
}

