/*
 * Mutable static settings for the server base address, the debug flag and the retry limit.
 */
package com.valvano.reader;

public final class AppConfig {
    public static String baseUrl     = "https://api.example";
    public static boolean debugEnabled = true;
    public static int maxRetries     = 2;
}
