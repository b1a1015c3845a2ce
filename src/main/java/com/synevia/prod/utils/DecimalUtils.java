/*
 * Rounds a double to a given number of decimal places, with halves going away from zero, by way of
 * BigDecimal.
 */
package com.synevia.prod.utils;

import java.math.BigDecimal;

public class DecimalUtils {

   public static double round(double value, int precision) {
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(precision, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }
}
