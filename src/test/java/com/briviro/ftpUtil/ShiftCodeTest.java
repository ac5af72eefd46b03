package com.briviro.ftpUtil;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ShiftCodeTest {
	@Test
	void shiftEncodeRoundTripStaysPrintable() {
		String clear = "user:Secret-pass~1";
		String coded = FtpAppletBase.shiftEncode(clear, "k3y");
		assertNotEquals(clear, coded);
		for (int i = 0; i < coded.length(); i++) {
			char c = coded.charAt(i);
			assertTrue(c > ' ' && c <= 126 && c != '"' && c != '\'', coded);
		}
		assertEquals(clear, FtpAppletBase.shiftDecode(coded, "k3y"));
		assertEquals(clear, FtpAppletBase.shiftEncode(clear, ""));
	}
}
