/*
 * Receives callbacks for text lines and for each word within them.
 */
package com.artifex.mupdflib;

interface TextProcessor  {
	void onStartLine();
	void onWord(TextWord w);
	void onEndLine();
}
