/*
 * Describes one Bluetooth device as listed by K11DriverBluetooth.enumerate and passed to newKeymo;
 * every field is a string.
 */
package com.zalvenix.k11.sdk

data class Device(val id: String, val nickname: String, val bdaddr: String, val rssi: String, val lightcode: String)
