/*
 * Lists three signature states: no support, unsigned, or signed.
 */
package com.artifex.mupdflib;

enum SignatureState {
	NoSupport,
	Unsigned,
	Signed
}
