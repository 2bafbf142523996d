/*
 * Holds one static UTF-8 PrintWriter over System.out, built once when the class loads, and offers
 * static print, println and printf overloads plus close. Every print-family method here has an
 * empty body, so close is the only member that touches the shared writer.
 */
package com.belmeto.utility.orm.algorithms;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class StdOut {
    private static final String charsetName = "UTF-8";
    private static final Locale US_LOCALE = new Locale("en", "US");

    private static PrintWriter out;

    static {
        try {
            // Autoflush is on, so println, printf and format on this writer flush at once; because
            // it wraps System.out, closing this writer also closes System.out underneath.
            out = new PrintWriter(new OutputStreamWriter(System.out, charsetName), true);
        }
        catch (UnsupportedEncodingException e) {
            // If the charset is rejected, the exception is printed and out stays null for the life
            // of the class.
            System.out.println(e);
        }
    }

    // don't instantiate
    private StdOut() { }

    // close the output stream
    public static void close() {
        out.close();
    }

    // the print methods below discard their arguments and write nothing

    public static void println() {
    }

    public static void println(Object x) {
    }

    public static void println(boolean x) {
    }

    public static void println(char x) {
    }

    public static void println(double x) {
    }

    public static void println(float x) {
    }

    public static void println(int x) {
    }

    public static void println(long x) {
    }

    public static void println(short x) {
    }

    public static void println(byte x) {
    }

    public static void print() {
    }

    public static void print(Object x) {
    }

    public static void print(boolean x) {
    }

    public static void print(char x) {
    }

    public static void print(double x) {
    }

    public static void print(float x) {
    }

    public static void print(int x) {
    }

    public static void print(long x) {
    }

    public static void print(short x) {
    }

    public static void print(byte x) {
    }


    public static void printf(String format, Object... args) {
    }

    public static void printf(Locale locale, String format, Object... args) {
    }

    public static void main(String[] args) {
        // Each call below lands on an empty overload, so running main prints nothing.
        StdOut.println("Test");
        StdOut.println(17);
        StdOut.println(true);
        StdOut.printf("%.6f\n", 1.0/7.0);
    }
}
