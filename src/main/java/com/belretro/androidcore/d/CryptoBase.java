/*
 * Empty abstract base type for RsaEncryptor; it declares no members of its own.
 */
package com.belretro.androidcore.d;

public abstract class CryptoBase {
}
