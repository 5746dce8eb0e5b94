/*
 * Exposes library-wide native functions. The init block calls System.loadLibrary("k11_sdk") the
 * first time the K11SDK object is accessed, and the external calls here resolve against that
 * native code. Calls marked @Throws report failures as a K11SDKException carrying a native error
 * code.
 */
package com.zalvenix.k11.sdk

object K11SDK {
    external fun getVersion(): String
    external fun getLightPin(): LightPin?
    @Throws(K11SDKException::class)
    external fun initialize(baseUrl: String, authorization: String, proxy: String)
    external fun initializeLogger()
    @Throws(K11SDKException::class)
    external fun buildImprintAndHandwrittenSignatureSignatureImage(
        imprint: ByteArray,
        handwrittenSignature: ByteArray,
        width: Int,
        height: Int
    ): ByteArray

    @Throws(K11SDKException::class)
    external fun buildFullSignatureImage(
        header: String,
        imprint: ByteArray,
        handwrittenSignature: ByteArray,
        footer: String,
        width: Int,
        height: Int
    ): ByteArray

    @Throws(K11SDKException::class)
    external fun checkP12(p12: ByteArray, password: String)

    init {
        System.loadLibrary("k11_sdk")
    }
}
