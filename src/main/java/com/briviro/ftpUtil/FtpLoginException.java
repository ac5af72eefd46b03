/*
 * FtpException subtype that adds nothing beyond the message it carries.
 */
package com.briviro.ftpUtil;

class FtpLoginException extends FtpException {

	FtpLoginException(String s) {
		super(s);
	}
}
