package com.sellerex.websocket.proxy.protocol.common;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ApplicationAccount extends GeneratedMessageLite<ApplicationAccount, ApplicationAccount.Builder> implements MessageLiteOrBuilder {
   public static final int ACCOUNT_FIELD_NUMBER = 2;
   public static final int APP_FIELD_NUMBER = 1;
   private static final ApplicationAccount DEFAULT_INSTANCE = new ApplicationAccount();
   private static volatile Parser<ApplicationAccount> PARSER;
   private String account_ = "";
   private String app_ = "";

   static {
      GeneratedMessageLite.registerDefaultInstance(ApplicationAccount.class, DEFAULT_INSTANCE);
   }

   private ApplicationAccount() {
   }

   private void clearAccount() {
      this.account_ = getDefaultInstance().getAccount();
   }

   private void clearApp() {
      this.app_ = getDefaultInstance().getApp();
   }

   public static ApplicationAccount getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static ApplicationAccount.Builder newBuilder() {
      return (ApplicationAccount.Builder)DEFAULT_INSTANCE.createBuilder();
   }

   public static ApplicationAccount parseDelimitedFrom(InputStream stream) throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream);
   }

   public static ApplicationAccount parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
   }

   public static Parser<ApplicationAccount> parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   private void setAccount(String account) {
      account.getClass();
      this.account_ = account;
   }

   private void setAccountBytes(ByteString bytes) {
      AbstractMessageLite.checkByteStringIsUtf8(bytes);
      this.account_ = bytes.toStringUtf8();
   }

   private void setApp(String app) {
      app.getClass();
      this.app_ = app;
   }

   private void setAppBytes(ByteString bytes) {
      AbstractMessageLite.checkByteStringIsUtf8(bytes);
      this.app_ = bytes.toStringUtf8();
   }

   @Override
   public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch(method.ordinal()) {
      case 0:
         return (byte)1;
      case 1:
         return null;
      case 2:
         return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u0208", new Object[]{"app_", "account_"});
      case 3:
         return new ApplicationAccount();
      case 4:
         return new ApplicationAccount.Builder();
      case 5:
         return DEFAULT_INSTANCE;
      case 6: {
         // lazily create the parser with double-checked locking
         Parser<ApplicationAccount> parser = PARSER;
         if (parser == null) {
            synchronized(ApplicationAccount.class) {
               parser = PARSER;
               if (parser == null) {
                  parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                  PARSER = parser;
               }
            }
         }
         return parser;
      }
      default:
         throw new UnsupportedOperationException();
      }
   }

   public String getAccount() {
      return this.account_;
   }

   public ByteString getAccountBytes() {
      return ByteString.copyFromUtf8(this.account_);
   }

   public String getApp() {
      return this.app_;
   }

   public ByteString getAppBytes() {
      return ByteString.copyFromUtf8(this.app_);
   }

   public static ApplicationAccount.Builder newBuilder(ApplicationAccount account) {
      return DEFAULT_INSTANCE.createBuilder(account);
   }

   public static ApplicationAccount parseDelimitedFrom(InputStream stream, ExtensionRegistryLite registry) throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream, registry);
   }

   public static ApplicationAccount parseFrom(ByteBuffer buffer, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, registry);
   }

   public static ApplicationAccount parseFrom(ByteString bytes) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
   }

   public static ApplicationAccount parseFrom(ByteString bytes, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, registry);
   }

   public static ApplicationAccount parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static ApplicationAccount parseFrom(byte[] data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, registry);
   }

   public static ApplicationAccount parseFrom(InputStream stream) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream);
   }

   public static ApplicationAccount parseFrom(InputStream stream, ExtensionRegistryLite registry) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream, registry);
   }

   public static ApplicationAccount parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static ApplicationAccount parseFrom(CodedInputStream input, ExtensionRegistryLite registry) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, registry);
   }

   public static final class Builder extends GeneratedMessageLite.Builder<ApplicationAccount, ApplicationAccount.Builder> implements MessageLiteOrBuilder {
      public Builder() {
         super(ApplicationAccount.DEFAULT_INSTANCE);
      }
   }
}
