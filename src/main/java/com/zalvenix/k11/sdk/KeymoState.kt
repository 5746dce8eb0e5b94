/*
 * Holds the holder, info and se_id that Keymo.checkState() returns.
 */
package com.zalvenix.k11.sdk

data class KeymoState(
    val holder: StampUser,
    val info: Info,
    val se_id: String,
)
