package com.sellerex.websocket.proxy.protocol.presence;

import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Outer type of the presence messages: the AppStatus status codes and the OrBuilder types that
 * AppStatus, StatusEntry and Presence (and their builders) implement.
 */
public final class PresenceProto {
    private PresenceProto() {
    }

    public interface AppStatusOrBuilder extends MessageLiteOrBuilder {
    }

    public interface StatusEntryOrBuilder extends MessageLiteOrBuilder {
    }

    public interface PresenceOrBuilder extends MessageLiteOrBuilder {
    }

    /** AppStatus.status; the numbers are the wire values. */
    public enum AppStatusCode implements Internal.EnumLite {
        UNKNOWN(0),
        OFFLINE(1),
        ONLINE(2),
        IN_OPEN_WORLD(3),
        IN_HUNTER_TRIALS(4),
        IN_HUNTER_ACADEMY(5),
        UNRECOGNIZED(-1);

        private final int value;

        AppStatusCode(int value) {
            this.value = value;
        }

        @Override
        public int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            }
            return value;
        }

        public static AppStatusCode forNumber(int value) {
            for (AppStatusCode code : values()) {
                if (code != UNRECOGNIZED && code.value == value) {
                    return code;
                }
            }
            return null;
        }
    }
}
