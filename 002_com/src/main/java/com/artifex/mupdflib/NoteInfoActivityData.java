/*
 * Process-wide holder of the note array and the note list's last scroll position; set can replace
 * it, and get lazily creates an empty one if it is null.
 */
package com.artifex.mupdflib;

import com.artifex.mupdflib.beans.NoteInfo;

public class NoteInfoActivityData {
	private static NoteInfoActivityData noteInfoActivityData;

	public static void set(NoteInfoActivityData naData)
	{
		noteInfoActivityData = naData;
	}

	public static NoteInfoActivityData get()
	{
		if (noteInfoActivityData == null)
			noteInfoActivityData = new NoteInfoActivityData();
		return noteInfoActivityData;
	}

	public int position;
	public NoteInfo items[];
}
