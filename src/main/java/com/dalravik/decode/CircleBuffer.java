package com.dalravik.decode;

/**
 * Fixed ring of 44100 samples. Writes past the end wrap to index 0 and overwrite the oldest data.
 */
public class CircleBuffer {
    
	private final int MAX       = 44100;
    private short[]  buffer     = new short[MAX];
    private int      iadd;

    /**
     * 环形缓冲区的下标尾移动
     * @param i 原下标
     * @return  移动后的下标
     */
    private int  addring(int i){
        // For example, 44099 advances to 0.
        return (i + 1 == MAX) ? 0 : i + 1;
    }
    
    /**
     * 在当前指针位置后新增一个数组
     */
    public void add(short by[]){
        for(int i = 0;i < by.length;i++){
            addSingle(by[i]);
        }
    }

    /**
     * 在当前指针位置后新增一个数
     * @param b
     */
    public void addSingle(short b){
        buffer[iadd] = b;
        iadd = addring(iadd);
    }

    /**
     * 根据传入的索引（不确保索引合法性），替换指定位置的内容
     * @param index    索引
     * @param bytes    数据
     */
    public void setByIndex(int index,short[] bytes){
    	for(int i = 0;i < bytes.length;i++){
    		setSingleByIndex(index + i,bytes[i]);
    	}
    }
    
    /**
     * 根据传入的索引（不确保索引合法性），替换指定位置的内容
     * @param index           索引
     * @param bytes           数据
     */
    public void setSingleByIndex(int index,short bytes){
    	// For example, 44100 maps to 0 and 44105 maps to 5. A negative index stays negative and
    	// throws.
    	index = index % MAX;
    	buffer[index] = bytes;
    }
    
    /**
     * 从指定索引开始获取一个数组
     * @param i         开始的索引
     * @param length    获取的数组长度
     * @return          获取的数组
     */
    public short[]  get(int i,int length){
    	// Reads wrap as well, so a length above MAX returns earlier samples again.
    	short[] b = new short[length];
    	for(int j = 0;j < b.length;j++){
    		b[j] = getSingleByIndex(i + j);
    	}
    	return b;
    }
    
    /**
     * 根据索引返回单个数字
     * @param i     索引
     * @return      返回的数字    
    */
    public short  getSingleByIndex(int i){
        i = (i % MAX);
        return buffer[i];
    }
   
}
