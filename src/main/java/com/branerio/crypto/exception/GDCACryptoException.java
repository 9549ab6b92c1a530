/*
 * Checked exception that carries an integer error code and an optional cause. The no-argument and
 * cause-only constructors leave the code at 0, the default for an int field.
 */
package com.branerio.crypto.exception;

/**
 * 异常类
 * 
 */
public class GDCACryptoException extends Exception {

	private static final long serialVersionUID = 611110297344607573L;

	private int error_code;

	public GDCACryptoException(){

	}

	public GDCACryptoException(int error_code){
		this.error_code = error_code;
	}

	public GDCACryptoException(int error_code, Throwable cause){
		super(cause);
		this.error_code = error_code;
	}

	public GDCACryptoException(Throwable cause){
		super(cause);
	}

	public int getError_code() {
		return error_code;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

}
