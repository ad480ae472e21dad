package com.talnoro.tags.edittime;

public final class EditTimeValueConstants {
}

