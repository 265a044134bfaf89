/*
 * Integer billing outcome codes, numbered 0 to 4 from pending through crash.
 */
package com.valvano.reader.Model.Enum;

public class BillingStatus {

    public static final int PENDING = 0;
    public static final int COMPLETE = 1;
    public static final int FAIL = 2;
    public static final int TIMEOUT = 3;
    public static final int CRASH = 4;
}
