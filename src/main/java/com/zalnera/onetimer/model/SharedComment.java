/*
 * Plain holder for one comment, its author and the user it replies to.
 */
package com.zalnera.onetimer.model;

public class SharedComment {
	public String cid;
	public String uid; //评论用户ID
	public String user; //评论用户名字
	public String reply_uid; //回复的用户ID
	public String reply_user; //回复的用户名字
	public String content;
	public String create_time;
}
