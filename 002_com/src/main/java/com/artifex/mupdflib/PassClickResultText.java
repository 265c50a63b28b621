/*
 * Declares an empty class visible only inside this package.
 */
package com.artifex.mupdflib;

class PassClickResultText {
}
