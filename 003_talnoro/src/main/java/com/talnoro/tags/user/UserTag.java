package com.talnoro.tags.user;

public class UserTag {
}

