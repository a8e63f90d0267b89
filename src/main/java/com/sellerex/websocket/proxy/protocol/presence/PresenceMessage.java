package com.sellerex.websocket.proxy.protocol.presence;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The presences of several accounts (presences = 1): the body of the state.get reply and of a
 * ServerMessage's presence push.
 */
public final class PresenceMessage extends GeneratedMessageLite<PresenceMessage, PresenceMessage.Builder> implements MessageLiteOrBuilder {
    public static final int PRESENCES_FIELD_NUMBER = 1;
    private static final PresenceMessage DEFAULT_INSTANCE = new PresenceMessage();
    private static volatile Parser<PresenceMessage> PARSER;
    private Internal.ProtobufList<Presence> presences_ = GeneratedMessageLite.emptyProtobufList();

    public static final class Builder extends GeneratedMessageLite.Builder<PresenceMessage, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(PresenceMessage.DEFAULT_INSTANCE);
        }

        public Builder addPresences(Presence value) {
            copyOnWrite();
            instance.addPresences(value);
            return this;
        }
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(PresenceMessage.class, DEFAULT_INSTANCE);
    }

    private PresenceMessage() {
    }

    private void addPresences(Presence value) {
        value.getClass();
        if (!this.presences_.isModifiable()) {
            this.presences_ = GeneratedMessageLite.mutableCopy(this.presences_);
        }
        this.presences_.add(value);
    }

    public List<Presence> getPresencesList() {
        return this.presences_;
    }

    public int getPresencesCount() {
        return this.presences_.size();
    }

    public Presence getPresences(int index) {
        return this.presences_.get(index);
    }

    public static PresenceMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(PresenceMessage prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static PresenceMessage parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static PresenceMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Parser<PresenceMessage> parser() {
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
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b", new Object[]{"presences_", Presence.class});
            case 3:
                return new PresenceMessage();
            case 4:
                return new Builder();
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser<PresenceMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (PresenceMessage.class) {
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
