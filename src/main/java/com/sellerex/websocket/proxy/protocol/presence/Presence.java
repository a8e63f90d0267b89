package com.sellerex.websocket.proxy.protocol.presence;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class Presence extends GeneratedMessageLite<Presence, Presence.PresenceBuilder> implements PresenceProto.PresenceOrBuilder {
    public static final int ACCOUNT_FIELD_NUMBER = 1;
    private static volatile Parser<Presence> PARSER;
    public static final int STATUS_FIELD_NUMBER = 3;
    private static final Presence DEFAULT_INSTANCE = new Presence();
    private IdSocialAccount account_;
    private Internal.ProtobufList<AppStatus> status_ = GeneratedMessageLite.emptyProtobufList();

    public static final class PresenceBuilder extends GeneratedMessageLite.Builder<Presence, PresenceBuilder> implements PresenceProto.PresenceOrBuilder {
        public PresenceBuilder() {
            super(Presence.DEFAULT_INSTANCE);
        }
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(Presence.class, DEFAULT_INSTANCE);
    }

    private Presence() {
    }

    private void addAllStatus(Iterable<? extends AppStatus> status) {
        ensureStatusIsMutable();
        AbstractMessageLite.addAll(status, this.status_);
    }

    private void addStatus(AppStatus status) {
        status.getClass();
        ensureStatusIsMutable();
        this.status_.add(status);
    }

    private void clearAccount() {
        this.account_ = null;
    }

    private void clearStatus() {
        this.status_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void ensureStatusIsMutable() {
        Internal.ProtobufList<AppStatus> tmp = this.status_;
        if (!tmp.isModifiable()) {
            this.status_ = GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    public static Presence getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void mergeAccount(IdSocialAccount value) {
        value.getClass();
        if (this.account_ == null || this.account_ == IdSocialAccount.getDefaultInstance()) {
            this.account_ = value;
        } else {
            GeneratedMessageLite.Builder builder = IdSocialAccount.newBuilder(this.account_);
            builder.mergeFrom(value);
            this.account_ = (IdSocialAccount) builder.buildPartial();
        }
    }

    public static PresenceBuilder newBuilder() {
        return (PresenceBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Presence parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Presence parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Parser<Presence> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void removeStatus(int index) {
        ensureStatusIsMutable();
        this.status_.remove(index);
    }

    private void setAccount(IdSocialAccount value) {
        value.getClass();
        this.account_ = value;
    }

    private void setStatus(int index, AppStatus value) {
        value.getClass();
        ensureStatusIsMutable();
        this.status_.set(index, value);
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0003\u0002\u0000\u0001\u0000\u0001\t\u0003\u001b", new Object[]{"account_", "status_", AppStatus.class});
            case 3:
                return new Presence();
            case 4:
                return new PresenceBuilder();
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser<Presence> parser = PARSER;
                if (parser == null) {
                    synchronized (Presence.class) {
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

    public IdSocialAccount getAccount() {
        return this.account_ == null ? IdSocialAccount.getDefaultInstance() : this.account_;
    }

    public AppStatus getStatus(int index) {
        return this.status_.get(index);
    }

    public int getStatusCount() {
        return this.status_.size();
    }

    public List<AppStatus> getStatusList() {
        return this.status_;
    }

    public PresenceProto.AppStatusOrBuilder getStatusOrBuilder(int index) {
        return this.status_.get(index);
    }

    public List<? extends PresenceProto.AppStatusOrBuilder> getStatusOrBuilderList() {
        return this.status_;
    }

    public boolean hasAccount() {
        return this.account_ != null;
    }

    public static PresenceBuilder newBuilder(Presence prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Presence parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Presence parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Presence parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    private void addStatus(int index, AppStatus value) {
        value.getClass();
        ensureStatusIsMutable();
        this.status_.add(index, value);
    }

    public static Presence parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Presence parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Presence parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Presence parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Presence parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Presence parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Presence parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
}
