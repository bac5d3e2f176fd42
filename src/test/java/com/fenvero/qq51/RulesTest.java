/*
 * Checks DetectTool.getSign against an MD5 worked out here. The same params given in two insertion
 * orders must sign alike, and changing any single value or name must change the sign.
 */
package com.fenvero.qq51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.fenvero.qq51.utils.DetectTool;

import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/** The sign every request carries: md5 of the params sorted by name, as name=value joined by &. */
public class RulesTest {

	/**
	 * Arguments alternate name and value; the LinkedHashMap keeps the order given, so the two
	 * calls in the first test really pass different orders.
	 */
	private static Map<String, String> params(String... pairs) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put(pairs[i], pairs[i + 1]);
		}
		return m;
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		// Signum 1 reads the digest as positive, and %032x keeps leading zero digits, so the
		// result is always 32 lowercase hex characters.
		return String.format("%032x", new BigInteger(1, d));
	}

	@Test
	public void signIsMd5OfParamsSortedByName() throws Exception {
		String expected = md5("imei=abc&param={\"mid\":\"1\"}&ts=1700000000000&version=1.0");
		assertEquals(expected, DetectTool.getSign(params("version", "1.0", "ts", "1700000000000", "param", "{\"mid\":\"1\"}", "imei", "abc")));
		assertEquals(expected, DetectTool.getSign(params("imei", "abc", "param", "{\"mid\":\"1\"}", "ts", "1700000000000", "version", "1.0")));
	}

	@Test
	public void signChangesWithAnyValueOrName() throws Exception {
		String sign = DetectTool.getSign(params("mid", "1", "pwd", "123456"));
		assertEquals(md5("mid=1&pwd=123456"), sign);
		assertNotEquals(sign, DetectTool.getSign(params("mid", "1", "pwd", "123457")));
		assertNotEquals(sign, DetectTool.getSign(params("mid", "2", "pwd", "123456")));
		assertNotEquals(sign, DetectTool.getSign(params("mid", "1", "pw", "123456")));
		assertEquals(md5("名=张三"), DetectTool.getSign(params("名", "张三")));   // UTF-8 bytes
	}
}
