/*
 * Contract for file savers: report whether the file opened, write strings, close, and hold a
 * counter.
 */
package com.dalravik.savedata;

public interface SaveFileInterface {

	public boolean isFileCreated();
	public void write(String str);
	public void close();
	public int getWritedNumbers();
	public void setWritedNumbers(int number);

}
