/*
 * A plain holder for one field of a task template: its id, its kind (ftype), whether it must be
 * filled (is_need), its name, its default text and its options. The String fields start empty
 * rather than null, and the numbers start at 0 until a setter runs.
 */
package com.quadalix.cn.dx.task;

/**
 * One field of a task template. ftype 1 text, 2 area text, 3 number, 4 money, 5 pictures, 6 files,
 * 7 single choice, 8 multiple choice, 9 date and time, 10 date.
 */
public class FieldItem {

	private int fid;
	private int ftype;
	/**
	 * Read as a flag by the parser; a missing "is_need" gives 0.
	 */
	private int is_need;
	private String fname = "";
	private String default_text = "";
	private String selectable = "";

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public int getFtype() {
		return ftype;
	}

	public void setFtype(int ftype) {
		this.ftype = ftype;
	}

	public int getIs_need() {
		return is_need;
	}

	public void setIs_need(int is_need) {
		this.is_need = is_need;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getDefault_text() {
		return default_text;
	}

	public void setDefault_text(String default_text) {
		this.default_text = default_text;
	}

	/** Options of types 7 and 8, comma separated; never null. */
	public String getSelectable() {
		return selectable;
	}

	public void setSelectable(String selectable) {
		this.selectable = selectable;
	}

}
