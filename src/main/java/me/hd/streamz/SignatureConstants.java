/*
 * Holds one package-visible constant, expectedSignature, and has no behaviour of its own.
 */
package me.hd.streamz;

/**
 * The signing certificate digest the app expects. It holds no key: an empty value equals no
 * certificate digest, so signature checks fail here by design.
 */
public class SignatureConstants {
    static final String expectedSignature = "";
}
