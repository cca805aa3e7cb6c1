/*
 * Plain holder of string fields for one message that links a user, a comment and a note.
 */
package com.zalnera.onetimer.model;

public class SharedMessage {
	public String uid;
	public String nickname;
	public String cid;
	public String content;
	public String reply_uid;
	public String type;
	public String nid;
	public String note_photo;
	public String note_text;
	public String create_time;
}
