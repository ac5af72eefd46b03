/*
 * Checked IOException subtype with a message; only this package can construct it.
 */
package com.briviro.ftpUtil;

import java.io.IOException;

class FtpException extends IOException {

	FtpException(String s) {
		super(s);
	}
}
