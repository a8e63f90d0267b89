package com.sellerex.websocket.proxy.protocol.presence;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

/**
 * One keyed value of an AppStatus (AppStatus.statuses): key = 1, value = 2, timestamp = 3.
 */
public final class StatusEntry extends GeneratedMessageLite<StatusEntry, StatusEntry.Builder> implements PresenceProto.StatusEntryOrBuilder {
    public static final int KEY_FIELD_NUMBER = 1;
    public static final int VALUE_FIELD_NUMBER = 2;
    public static final int TIMESTAMP_FIELD_NUMBER = 3;
    private static final StatusEntry DEFAULT_INSTANCE = new StatusEntry();
    private static volatile Parser<StatusEntry> PARSER;
    private String key_ = "";
    private String value_ = "";
    private long timestamp_;

    public static final class Builder extends GeneratedMessageLite.Builder<StatusEntry, Builder> implements PresenceProto.StatusEntryOrBuilder {
        private Builder() {
            super(StatusEntry.DEFAULT_INSTANCE);
        }

        public Builder setKey(String value) {
            copyOnWrite();
            instance.setKey(value);
            return this;
        }

        public Builder setValue(String value) {
            copyOnWrite();
            instance.setValue(value);
            return this;
        }

        public Builder setTimestamp(long value) {
            copyOnWrite();
            instance.timestamp_ = value;
            return this;
        }
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(StatusEntry.class, DEFAULT_INSTANCE);
    }

    private StatusEntry() {
    }

    private void setKey(String value) {
        value.getClass();
        this.key_ = value;
    }

    private void setValue(String value) {
        value.getClass();
        this.value_ = value;
    }

    public String getKey() {
        return this.key_;
    }

    public ByteString getKeyBytes() {
        return ByteString.copyFromUtf8(this.key_);
    }

    public String getValue() {
        return this.value_;
    }

    public ByteString getValueBytes() {
        return ByteString.copyFromUtf8(this.value_);
    }

    public long getTimestamp() {
        return this.timestamp_;
    }

    public static StatusEntry getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(StatusEntry prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static StatusEntry parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Parser<StatusEntry> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0002", new Object[]{"key_", "value_", "timestamp_"});
            case 3:
                return new StatusEntry();
            case 4:
                return new Builder();
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser<StatusEntry> parser = PARSER;
                if (parser == null) {
                    synchronized (StatusEntry.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
