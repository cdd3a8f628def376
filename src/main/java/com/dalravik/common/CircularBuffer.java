package com.dalravik.common;

/**
 * 定义数组循环链表
 */
public class CircularBuffer {
	/** 环形队列的大小*/
	private final int MAX = 100;
	/** 下一个要添加数据的位置*/
	public int iadd = 0;
	/** 下一个要获取数据的位置*/
	public int iget = 0;
	/** 当前队列内的元素个数*/
	private int elementcounts = 0;
	/** 作为访问公共数据的中介*/
	private Element mElement = null;
	/** 数据临时存放处*/
	private Element[] buffer = null;
	/** 数据集合的大小*/
	public static int EleBufSize=0;

	/**
	 * Wraps the index so 98 goes to 99 and 99 goes to 0, keeping it within 0..MAX-1.
	 */
	private int addring(int i) {
		return (i+1 == MAX)?0:(i+1);
	}
	
	/**
	 * 获取队列中最先进入队列的元素<br/>
	 * 其长度为 EleBufSize
	 * @return Element
	 */
	public synchronized Element get() {
		// An empty buffer returns null, so callers must check the result.
		if(elementcounts > 0) {
			int p = iget;
			iget = addring(iget);
			elementcounts--;
			return buffer[p];
		}
		else {
			System.out.printf("CircularBuffer.get() ==> empty!");
		}
		return null;
	}
	
	/**
	 * 将数据集合的数据添加到数据队列末尾
	 * <p>
	 * 也就是数据集合作为最小的元素<br/>
	 * 数据集合作为队列的元素被操作<br/>
	 * 数据队列就像是一个能装数据的箱子，而数据集合就是一个一个的球<br/>
	 * 最先装进去的就会最先拿出来
	 * @param e short[]
	 * @param length e的有效长度
	 * @return 添加成功返回true 否则返回false
	 */
	public synchronized boolean add(short[] e, int length) {
		// A full buffer overwrites nothing; the data is not queued and false is returned.
		if(elementcounts < MAX) {
			// Each chunk gets its own element, so chunks still waiting are not overwritten.
			mElement = new Element(0);
			mElement.element = e;
			mElement.elength = length;
			buffer[iadd] = mElement;
			iadd = addring(iadd);
			elementcounts++;
			return true;
		}
		else {
			System.out.printf("CircularBuffer.add() ==> full!");
		}
		
		return false;
	}

	/**
	 * 判断队列中是否还有元素
	 * @return 空了返回true 不空则返回false
	 */
	public boolean isempty() {
		if(elementcounts == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断队列中是否已排满
	 * @return 满了返回true 未满则返回false
	 */
	public boolean isfull(){
		if(elementcounts == MAX) {
			return true;
		}
		return false;
	}
	
	/**
	 * 队列首次到达最大容量
	 * @return 首次满了返回true 否则返回false
	 */
	public boolean firstMaxCapa() {
		if(iadd == MAX-1) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * 构造函数
	 * @param elementsize 数据集合的大小
	 */
	public CircularBuffer(int elementsize) {
		// EleBufSize is static, so each new buffer overwrites it for all instances.
		EleBufSize = elementsize;
		buffer = new Element[MAX];
	}
	
	/**
	 * 数据集合元素
	 *
	 */
	public class Element {
		/** 数据队列的数据*/
		public short[] element;
		/** 数据集合的长度*/
		public int elength = 0;
		/**
		 * 构造函数
		 * @param size 数据集合的大小
		 */
		public Element(int size) {
			element = new short[size];
		}
	}
	
}
