/*
 * Lets one system property redirect every server address to another origin while each address
 * keeps its own path.
 */
package com.torritix.entranceguard.http;

/**
 * 服务器地址设置：系统属性 entranceguard.server (如 http://127.0.0.1:8080) 设定后，
 * 每个服务器地址的 scheme、主机和端口换成它，路径不变；未设定时地址保持原值。
 */
public class ServerAddress {
	public static final String PROPERTY = "entranceguard.server";

	public static String of(String given) {
		String server = System.getProperty(PROPERTY);
		if (server == null || server.length() == 0) {
			return given;
		}
		// The path starts at the first '/' after "//", so only the origin is replaced; with no
		// such '/', the property value alone is returned.
		int path = given.indexOf('/', given.indexOf("//") + 2);
		return server + (path < 0 ? "" : given.substring(path));
	}
}
