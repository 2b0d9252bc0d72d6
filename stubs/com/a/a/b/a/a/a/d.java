/*
 * Stand-in for the Google Tasks client library's task model: the fields of a task that the
 * project reads and writes (RFC 3339 due date, status "needsAction" or "completed").
 */
package com.a.a.b.a.a.a;

public class d {
	public String id;
	public String title;
	public String notes;
	public String status;
	public String due;
}
