package com.zalvenix.k11.sdk

/**
 * The YAML that describes an imprint; only named in the SDK's signatures.
 */
class YamlModel
