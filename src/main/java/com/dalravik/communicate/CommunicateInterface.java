package com.dalravik.communicate;

/**
 * 功能描述：统一设置终端发送的接口（通信类型与发送参数）
 */
public interface CommunicateInterface {

	/**
	 * 设置下一次发送的通信类型
	 * @param type 通信类型，见 AudioConstants.COMMUNICATE_TYPE_*
	 */
	public void setCommunicateType(int type);

	/**
	 * 配置发送参数
	 */
	public void configure(boolean threshold, boolean pulse, boolean standard);
}
