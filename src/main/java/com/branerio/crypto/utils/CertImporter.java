/*
 * Declares an empty class whose single constructor takes no arguments and does nothing.
 */
package com.branerio.crypto.utils;

/**
 * 证书导入器
 *
 */
public class CertImporter {

	public CertImporter() {
	}

}
