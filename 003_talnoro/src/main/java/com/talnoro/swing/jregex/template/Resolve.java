package com.talnoro.swing.jregex.template;

/** Turns a value of one form into the other. */
public interface Resolve<A, B> {

	B forward(A from);
}
