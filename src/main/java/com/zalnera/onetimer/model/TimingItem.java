/*
 * Shared holder for the timing in progress: a log row id, a start timestamp and a type, where
 * rowid -1 and start_time 0 mean none.
 */
package com.zalnera.onetimer.model;

public class TimingItem {
	
	private static TimingItem timingItem;
	private int ptype;

	/** 时间日志ID */
	private int rowid = -1;
	/** 开始时间戳 */
	private long start_time = 0;
	
	public static TimingItem getCurrentTimingItem() {
		if (timingItem == null) {
			timingItem = new TimingItem();
		}
		return timingItem;
	}
	
	/**
	 * Puts all three fields back to their start values: rowid -1, start time 0, type 0.
	 */
	public void ClearCurrentTimgingItem(){
		this.setRowid(-1);
		this.setStart_time(0);
		this.setPtype(0);
	}

	public int getPtype() {
		return ptype;
	}

	public int getRowid(){
		return rowid;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setPtype(int ptype) {
		this.ptype = ptype;
	}

	public void setRowid(int rowid){
		this.rowid = rowid;
	}
	
	public  void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	

}
