/*
 * Double arithmetic done in BigDecimal through Double.toString, so 0.1 + 0.2 gives 0.3 instead of
 * 0.30000000000000004; NaN or infinity make the BigDecimal constructor throw.
 */
package com.fenvero.qq51.utils;

import java.math.BigDecimal;

/**
 * 精确的浮点数运算，避免 double 直接运算的误差
 */
public class Arith {

	/** 除法除不尽时保留的小数位数 */
	private static final int DEF_DIV_SCALE = 10;

	public static double add(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double div(double v1, double v2) {
		// div(1, 3) gives 0.3333333333, and a zero divisor throws ArithmeticException.
		return new BigDecimal(Double.toString(v1))
				.divide(new BigDecimal(Double.toString(v2)), DEF_DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
