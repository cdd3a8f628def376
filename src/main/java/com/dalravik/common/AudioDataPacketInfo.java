/*
 * Mutable holder for one packet's header values and its sample data, which stays null until
 * initDataArray allocates it.
 */
package com.dalravik.common;

import java.util.Arrays;

public class AudioDataPacketInfo {
	public int packetInfo;
	public short function;
	public short packetNumber;
	public short status;
	public short[] data;
	
	public void initDataArray(int size){
        data = new short[size];
    }
    
    /**
     * Arrays.toString prints null while data is unallocated.
     */
    public void print() {
        System.out.println("packetInfo=" + packetInfo + " ;" + "function=" + function + " ;" + "status=" + status + " ;" + "data=" + Arrays.toString(data));
    }
}
