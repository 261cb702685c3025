/*
 * A single shared, reassignable language setting whose starting value is 2.
 */
package com.calledor.ksmcb.common;

public class Constants {
    public static int LANG_TYPE = 2;
}
