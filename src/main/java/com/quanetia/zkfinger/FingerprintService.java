/*
 * Declares static native calls into a fingerprint template library and loads that library when the
 * class initializes; every method returns an int, with template data passed as byte arrays and
 * some calls keyed by a string fid.
 */
package com.quanetia.zkfinger;

public class FingerprintService {

    // Configuration
    public static final int CFG_LOG_LEVEL = 8;              // Log level of zkfinger
    /**
     * Reading these compile-time constants does not initialize the class, so it does not load the
     * native library.
     */
    public static final int CFG_SIMILARITY_THRESHOLD = 1;   // Similarity threshold of verify and identify

    public static native int init(int[] ret);
    public static native int extract(byte[] imgBuf, int width, int height, byte[] tmplBuf, int[] ret);
    public static native int extractBmp(byte[] bmpBuf, byte[] tmplBuf, int[] ret);
    public static native int append(byte[] tmplBuf, String fid);
    public static native int del(String fid);
    public static native int save(byte[] tmplBuf, String fid);
    public static native int get(byte[] tmplBuf, String fid);
    public static native int verify(byte[] tmplBuf1, byte[] tmplBuf2);
    public static native int verifyId(byte[] tmplBuf, String fid);
    public static native int identify(byte[] tmplBuf, byte[] fpBuf, int swapBuf, int interval);
    public static native int merge(byte[] tmplBuf1, byte[] tmplBuf2, byte[] tmplBuf3, byte[] tmplBuf4);
    public static native int version(byte[] buf);
    public static native int count();
    public static native int clear();
    public static native int setParameter(int param, int value);
    public static native int close();

    static {
        // A failure to load throws UnsatisfiedLinkError, after which further uses of the class
        // fail with NoClassDefFoundError.
        System.loadLibrary("zkfinger10");
    }
}
