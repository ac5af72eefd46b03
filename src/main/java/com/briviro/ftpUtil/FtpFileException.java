/*
 * FtpException subtype with a message; only this package can construct it.
 */
package com.briviro.ftpUtil;

class FtpFileException extends FtpException {

	FtpFileException(String s) {
		super(s);
	}
}
