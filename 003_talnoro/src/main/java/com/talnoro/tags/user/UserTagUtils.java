package com.talnoro.tags.user;

public final class UserTagUtils {
}

