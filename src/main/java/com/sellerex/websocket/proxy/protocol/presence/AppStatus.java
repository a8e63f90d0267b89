package com.sellerex.websocket.proxy.protocol.presence;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class AppStatus extends GeneratedMessageLite<AppStatus, AppStatus.AppStatusBuilder> implements PresenceProto.AppStatusOrBuilder {
    public static final int APPLICATION_FIELD_NUMBER = 2;
    private static volatile Parser<AppStatus> PARSER;
    public static final int SEQUENCE_NUMBER_FIELD_NUMBER = 1;
    public static final int STATUSES_FIELD_NUMBER = 5;
    public static final int STATUS_FIELD_NUMBER = 3;
    public static final int STATUS_TIMESTAMP_FIELD_NUMBER = 4;
    private static final AppStatus DEFAULT_INSTANCE = new AppStatus();
    private long sequenceNumber_;
    private long statusTimestamp_;
    private int status_;
    private String application_ = "";
    private Internal.ProtobufList<StatusEntry> statuses_ = GeneratedMessageLite.emptyProtobufList();

    public static final class AppStatusBuilder extends GeneratedMessageLite.Builder<AppStatus, AppStatusBuilder> implements PresenceProto.AppStatusOrBuilder {
        public AppStatusBuilder() {
            super(AppStatus.DEFAULT_INSTANCE);
        }
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(AppStatus.class, DEFAULT_INSTANCE);
    }

    private AppStatus() {
    }

    private void addAllStatuses(Iterable<? extends StatusEntry> statuses) {
        ensureStatusesIsMutable();
        AbstractMessageLite.addAll(statuses, this.statuses_);
    }

    private void addStatuses(StatusEntry statuses) {
        statuses.getClass();
        ensureStatusesIsMutable();
        this.statuses_.add(statuses);
    }

    private void clearApplication() {
        this.application_ = getDefaultInstance().getApplication();
    }

    private void clearSequenceNumber() {
        this.sequenceNumber_ = 0;
    }

    private void clearStatus() {
        this.status_ = 0;
    }

    private void clearStatusTimestamp() {
        this.statusTimestamp_ = 0;
    }

    private void clearStatuses() {
        this.statuses_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void ensureStatusesIsMutable() {
        Internal.ProtobufList<StatusEntry> tmp = this.statuses_;
        if (!tmp.isModifiable()) {
            this.statuses_ = GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    public static AppStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AppStatusBuilder newBuilder() {
        return (AppStatusBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static AppStatus parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static AppStatus parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Parser<AppStatus> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void removeStatuses(int index) {
        ensureStatusesIsMutable();
        this.statuses_.remove(index);
    }

    private void setApplication(String value) {
        value.getClass();
        this.application_ = value;
    }

    private void setApplicationBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.application_ = value.toStringUtf8();
    }

    private void setSequenceNumber(long value) {
        this.sequenceNumber_ = value;
    }

    private void setStatus(PresenceProto.AppStatusCode value) {
        this.status_ = value.getNumber();
    }

    private void setStatusTimestamp(long value) {
        this.statusTimestamp_ = value;
    }

    private void setStatusValue(int value) {
        this.status_ = value;
    }

    private void setStatuses(int index, StatusEntry value) {
        value.getClass();
        ensureStatusesIsMutable();
        this.statuses_.set(index, value);
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0001\u0000\u0001\u0002\u0002\u0208\u0003\f\u0004\u0002\u0005\u001b", new Object[]{"sequenceNumber_", "application_", "status_", "statusTimestamp_", "statuses_", StatusEntry.class});
            case 3:
                return new AppStatus();
            case 4:
                return new AppStatusBuilder();
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser<AppStatus> parser = PARSER;
                if (parser == null) {
                    synchronized (AppStatus.class) {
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

    public String getApplication() {
        return this.application_;
    }

    public ByteString getApplicationBytes() {
        return ByteString.copyFromUtf8(this.application_);
    }

    public long getSequenceNumber() {
        return this.sequenceNumber_;
    }

    public PresenceProto.AppStatusCode getStatus() {
        PresenceProto.AppStatusCode result = PresenceProto.AppStatusCode.forNumber(this.status_);
        return result == null ? PresenceProto.AppStatusCode.UNRECOGNIZED : result;
    }

    public long getStatusTimestamp() {
        return this.statusTimestamp_;
    }

    public int getStatusValue() {
        return this.status_;
    }

    public StatusEntry getStatuses(int index) {
        return this.statuses_.get(index);
    }

    public int getStatusesCount() {
        return this.statuses_.size();
    }

    public List<StatusEntry> getStatusesList() {
        return this.statuses_;
    }

    public PresenceProto.StatusEntryOrBuilder getStatusesOrBuilder(int index) {
        return this.statuses_.get(index);
    }

    public List<? extends PresenceProto.StatusEntryOrBuilder> getStatusesOrBuilderList() {
        return this.statuses_;
    }

    public static AppStatusBuilder newBuilder(AppStatus prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static AppStatus parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static AppStatus parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static AppStatus parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    private void addStatuses(int index, StatusEntry value) {
        value.getClass();
        ensureStatusesIsMutable();
        this.statuses_.add(index, value);
    }

    public static AppStatus parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static AppStatus parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static AppStatus parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static AppStatus parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static AppStatus parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static AppStatus parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static AppStatus parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
}
