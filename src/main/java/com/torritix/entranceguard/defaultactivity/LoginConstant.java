/*
 * Callback receiving the public key, card id and random value of a login.
 */
package com.torritix.entranceguard.defaultactivity;

/**
 * 登陆接口
 */
public interface LoginConstant {
	void login(String publickey, String cardId, String random);
}
