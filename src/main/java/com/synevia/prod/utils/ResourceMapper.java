/*
 * Declares seven private integer constants and no methods, so only code inside the class can see
 * the values.
 */
package com.synevia.prod.utils;

public class ResourceMapper {

    private static final int ca1= 2131230825;
    private static final int ca2= 2131230852;
    private static final int ca3= 2131230959;
    private static final int ca4= 2131230828;
    private static final int ca5= 2131231005;
    private static final int ca6= 2131230818;
    private static final int ca7= 2131230855;
}
