package com.talnoro.tags;

public class UseToLocateEntity {
}

