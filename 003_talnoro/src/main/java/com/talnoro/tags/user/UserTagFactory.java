package com.talnoro.tags.user;

public class UserTagFactory {
}

