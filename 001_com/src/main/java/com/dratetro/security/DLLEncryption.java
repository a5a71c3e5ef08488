package com.dratetro.security;

/**
 * The native library AvSecurityJNI's decoding of the values DongleReader returns: A() gives the
 * seed of one call, A(value, seed) decodes a value with it. Native only: it cannot run without
 * the library.
 */
class DLLEncryption {

    static native long A();

    static native long A(long value, long seed);
}
