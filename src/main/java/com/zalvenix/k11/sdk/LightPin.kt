package com.zalvenix.k11.sdk

/**
 * A light pin from K11SDK.getLightPin(). Bytes 1 to 3 of code name the Keymo that reads it;
 * payload is the same code as the symbols '0', '-' and '+' that BSSurfaceView flashes.
 */
class LightPin(val code: ByteArray, val payload: String)
