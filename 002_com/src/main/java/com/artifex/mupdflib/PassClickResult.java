package com.artifex.mupdflib;

/**
 * Carries whether a click changed something; the base acceptVisitor calls no visit method.
 */
class PassClickResult {
	public final boolean changed;

	public PassClickResult(boolean _changed) {
		changed = _changed;
	}

	public void acceptVisitor(PassClickResultVisitor v) {
	}
}
