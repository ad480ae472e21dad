package com.talnoro.tags.user;

public enum InterfaceMode {
	;
}

