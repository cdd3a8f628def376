package com.dalravik.common;

/**
 * This class is used to store information about command
 * <p>
 * include start index and end index of the frame in cmd[]
 */
public class CmdInfo { 
	/** the start index of the frame in cmd[]*/
	public int start;
	/** the end index of the frame in cmd[]*/
	public int end;
}
