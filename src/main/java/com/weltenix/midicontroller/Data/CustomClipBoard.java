/*
 * A single process-wide static slot for a copied item of any type.
 */
package com.weltenix.midicontroller.Data;

public class CustomClipBoard {
    public static Object clip;
}
