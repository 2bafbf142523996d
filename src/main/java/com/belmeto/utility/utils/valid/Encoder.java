/*
 * Offers a static method that hands back its string argument unchanged.
 */
package com.belmeto.utility.utils.valid;

public class Encoder {
    public static String encoder(final String val){
        // The same reference comes back, so null input yields null.
        return val;
    }
}
