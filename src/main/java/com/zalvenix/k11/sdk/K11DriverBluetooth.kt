/*
 * Native bindings for Bluetooth scanning, listing found devices through a filter string, and
 * opening a Keymo on a chosen Device; each call can throw K11SDKException.
 */
package com.zalvenix.k11.sdk

object K11DriverBluetooth {
    @Throws(K11SDKException::class)
    external fun newKeymo(device: Device): Keymo
    @Throws(K11SDKException::class)
    external fun startScan()
    @Throws(K11SDKException::class)
    external fun cancelScan()
    @Throws(K11SDKException::class)
    external fun enumerate(filter: String): Array<Device>
}
