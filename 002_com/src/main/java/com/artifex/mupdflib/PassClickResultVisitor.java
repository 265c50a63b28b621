package com.artifex.mupdflib;

/**
 * Visitor with one method per click-result kind: text, choice and signature.
 */
abstract class PassClickResultVisitor {
	public abstract void visitText(PassClickResultText result);
	public abstract void visitChoice(PassClickResultChoice result);
	public abstract void visitSignature(PassClickResultSignature result);
}
