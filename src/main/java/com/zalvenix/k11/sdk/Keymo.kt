/*
 * Wraps one Keymo device through native methods. The class holds no Kotlin fields, so anything
 * kept between calls lives on the native side. The methods cover connecting, activation, PIN
 * checks, reading and updating the imprint, the handwritten signature and the certificate and key
 * material, signing, and long jobs that report through a K11ProgressUpdate. Keymo loads no library
 * itself: the k11_sdk library is loaded when the K11SDK object is first initialized, so K11SDK
 * must be touched before these calls can resolve.
 */
package com.zalvenix.k11.sdk

class Keymo {
    companion object {
        /**
         * These are bit flags for sign() and can be combined with or. For example, FLAG_PKCS_7 or
         * FLAG_OFFLINE gives 1 or 2 = 3, while 0 sets neither flag.
         */
        const val FLAG_PKCS_7: Int = 1 shl 0
        const val FLAG_OFFLINE: Int = 1 shl 1
    }

    @Throws(K11SDKException::class)
    external fun connect()
    @Throws(K11SDKException::class)
    external fun disconnect()
    external fun isKeymoActivated(): Boolean
    @Throws(K11SDKException::class)
    external fun activate(imprintPng: ByteArray, imprintYml: String, imprintYmlResources: Array<Resource>,
                          handwrittenSignaturePng: ByteArray, handwrittenSignatureYml: String, handwrittenSignatureYmlResources: Array<Resource>,
                          pin: String, keymoUserId: Int, activationCode: String, progressUpdate: K11ProgressUpdate)
    @Throws(K11SDKException::class)
    external fun checkState(): KeymoState?
    @Throws(K11SDKException::class)
    external fun checkPin(pin: String)
    @Throws(K11SDKException::class)
    external fun readImprint(): ByteArray
    @Throws(K11SDKException::class)
    external fun readHandwrittenSignature(): ByteArray
    @Throws(K11SDKException::class)
    external fun readImprintYml(): YamlModel
    @Throws(K11SDKException::class)
    external fun readHandwrittenSignatureYml(): YamlModel
    @Throws(K11SDKException::class)
    external fun readCertificate(): ByteArray
    @Throws(K11SDKException::class)
    external fun readPublicKey(): ByteArray
    @Throws(K11SDKException::class)
    external fun importP12(p12: ByteArray, password: String)
    @Throws(K11SDKException::class)
    external fun updatePinCode(newPinCode: String)
    @Throws(K11SDKException::class)
    external fun updateImprint(imprintPng: ByteArray, imprintYml: String, imprintYmlResources: Array<Resource>)
    @Throws(K11SDKException::class)
    external fun updateHandwrittenSignature(handwrittenSignaturePng: ByteArray, handwrittenSignatureYml: String, handwrittenSignatureYmlResources: Array<Resource>)
    /**
     * The flags parameter takes the FLAG_ bits from the companion object. The returned ByteArray
     * comes straight from native code, and failures surface as K11SDKException.
     */
    @Throws(K11SDKException::class)
    external fun sign(toBeSigned: ByteArray, flags: Int, documentName: String, signatureId: String, documentId: String, location: String): ByteArray
    @Throws(K11SDKException::class)
    external fun synchronize(progressUpdate: K11ProgressUpdate)
    @Throws(K11SDKException::class)
    external fun updateFirmwares(progressUpdate: K11ProgressUpdate)
    @Throws(K11SDKException::class)
    external fun factoryReset(progressUpdate: K11ProgressUpdate)
}
