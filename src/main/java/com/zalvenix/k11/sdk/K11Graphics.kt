/*
 * Native bindings that build image bytes from YAML text and resources, or resize image bytes; both
 * can throw K11SDKException.
 */
package com.zalvenix.k11.sdk

object K11Graphics {
    @Throws(K11SDKException::class)
    external fun buildImageFromYaml(yml: String, ymlResources: Array<Resource>): ByteArray
    @Throws(K11SDKException::class)
    external fun resizeImage(image: ByteArray, targetWeight: Int): ByteArray
}
