package com.talnoro.tags;

public final class UserTagConstants {
}

