/*
 * Declares an empty public class with no fields or methods.
 */
package com.artifex.mupdflib;

public class LinkInfoRemote {
}
