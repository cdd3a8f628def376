/*
 * Exposes library metadata as constants, with version taken from AudioConfigurations.VERSION;
 * printLibInfo writes only that version, framed by banner lines, to standard output.
 */
package com.dalravik.common;

public class AudioLibInfo {
	public static final String version = AudioConfigurations.VERSION;
	public static final String author = "KLM";
	public static final String change = "V1.0.1:fix bug about output." +
			"V1.0.1:fix bug about smoothwindow and open audiorecordThreadPriority set interface.";
	
	public static void printLibInfo() {
		System.out.println("/***********Library Information***********");
		System.out.println("version: " + version);
		System.out.println("*****************************************/");
	}
}
