/*
 * Mutable record of status, function and type codes plus an info string that starts out empty.
 */
package com.dalravik.common;

public class AnalyzedPackage {
	public short status;
	public short function;
	public int type;
	public String info = "";
}
