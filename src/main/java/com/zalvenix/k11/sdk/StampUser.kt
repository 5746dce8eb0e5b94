package com.zalvenix.k11.sdk

/**
 * The holder of a Keymo, as KeymoState.holder gives it.
 */
data class StampUser(
    val firstName: String,
    val lastName: String,
    val email: String,
    val owner: Owner,
) {
    data class Owner(val id: String, val companyName: String)
}
