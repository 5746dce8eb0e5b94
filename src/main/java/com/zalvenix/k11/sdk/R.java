package com.zalvenix.k11.sdk;

public final class R {
    private R() {}
}
