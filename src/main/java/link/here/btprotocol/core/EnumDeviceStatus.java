/*
 * Four constants naming the stages of a device connection attempt, failure included.
 */
package link.here.btprotocol.core;

public enum EnumDeviceStatus {
    CONNECT_CONNECTING,
    CONNECT_CONNECTED,
    CONNECT_DISCONNECT,
    CONNECT_CONNECTFail
}
