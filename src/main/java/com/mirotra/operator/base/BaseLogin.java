package com.mirotra.operator.base;

/**
 * Implementations perform login against the BLE device at the given address.
 */
public abstract class BaseLogin {

	/**
	 * 初始化用户的接口
	 * 
	 * @param BLEmacAddress
	 *            蓝牙连接地址
	 * @param managerPinCode
	 * @param userPinCode
	 */
	public abstract void login(String BLEmacAddress, String managerPinCode,
			String userPinCode);

	/**
	 * 当用户需要从指定的模式切换到ble模式之后
	 * 
	 * @param BLEmacAddress
	 *            蓝牙连接地址
	 * @param managerPinCode
	 * @param userPinCode
	 * @param state
	 *            当前状态
	 */
	public abstract void doEnsureLogin(String BLEmacAddress,
			String managerPinCode, String userPinCode, String state);
}
