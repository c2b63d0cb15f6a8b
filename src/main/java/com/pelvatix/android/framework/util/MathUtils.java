package com.pelvatix.android.framework.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {

    private MathUtils() {
    }

    /**
     * Modulus whose result is always in [0, modulus): -1 mod 5 gives 4.
     */
    public static int modPositive(int value, int modulus) {
        int result = value % modulus;
        return result < 0 ? result + modulus : result;
    }

    private static int gcd(int a, int b) {
        a = Math.abs(a);
        b = Math.abs(b);
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a;
    }

    /**
     * Least common multiple, always positive: lcm(15, 10) gives 30.
     */
    public static int lcm(int a, int b) {
        return Math.abs(a / gcd(a, b) * b);
    }

    /**
     * Rounds half up to the given number of decimal places: round(1.23456, 3) gives 1.235.
     */
    public static double round(double value, int decimals) {
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }
}
