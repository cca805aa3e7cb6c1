/*
 * Plain holder pairing a note id with a short brief text.
 */
package com.zalnera.onetimer.model;

public class StickyNote {
	public String nid;
	public String brief;
	
	public StickyNote(){
		
	}
}
