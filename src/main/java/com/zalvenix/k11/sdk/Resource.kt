package com.zalvenix.k11.sdk

/**
 * A resource that an imprint's YAML refers to; only named in the SDK's signatures.
 */
class Resource
