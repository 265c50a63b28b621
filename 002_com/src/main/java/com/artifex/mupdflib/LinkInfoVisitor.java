/*
 * Double-dispatch visitor with one method for each of three link kinds.
 */
package com.artifex.mupdflib;

abstract public class LinkInfoVisitor {
	abstract public void visitInternal(LinkInfoInternal li);
	abstract public void visitExternal(LinkInfoExternal li);
	abstract public void visitRemote(LinkInfoRemote li);
}
