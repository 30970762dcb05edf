/*
 * Holds the UUIDs of the lock's GATT service, its write and notify characteristics, and the client
 * configuration descriptor used to turn on notifications.
 */
package app.lock.bt.command;

import java.util.UUID;

public final class GattUuids {
    public static final UUID SERVICE_UUID = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHAR_UUID = UUID.fromString("0000fee2-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHAR_UUID = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
