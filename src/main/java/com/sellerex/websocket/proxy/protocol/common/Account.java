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

public final class Account extends GeneratedMessageLite<Account, Account.Builder> implements MessageLiteOrBuilder {
   public static final int ACCOUNT_FIELD_NUMBER = 1;
   private static final Account DEFAULT_INSTANCE = new Account();
   private static volatile Parser<Account> PARSER;
   private String account_ = "";

   static {
      GeneratedMessageLite.registerDefaultInstance(Account.class, DEFAULT_INSTANCE);
   }

   private Account() {
   }

   private void clearAccount() {
      this.account_ = getDefaultInstance().getAccount();
   }

   public static Account getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Account.Builder newBuilder() {
      return (Account.Builder)DEFAULT_INSTANCE.createBuilder();
   }

   public static Account parseDelimitedFrom(InputStream stream) throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream);
   }

   public static Account parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
   }

   public static Parser<Account> parser() {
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

   @Override
   public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch(method.ordinal()) {
      case 0:
         return (byte)1;
      case 1:
         return null;
      case 2:
         return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0208", new Object[]{"account_"});
      case 3:
         return new Account();
      case 4:
         return new Account.Builder();
      case 5:
         return DEFAULT_INSTANCE;
      case 6: {
         // lazily create the parser with double-checked locking
         Parser<Account> parser = PARSER;
         if (parser == null) {
            synchronized(Account.class) {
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

   public static Account.Builder newBuilder(Account account) {
      return DEFAULT_INSTANCE.createBuilder(account);
   }

   public static Account parseDelimitedFrom(InputStream stream, ExtensionRegistryLite registry) throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream, registry);
   }

   public static Account parseFrom(ByteBuffer buffer, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, registry);
   }

   public static Account parseFrom(ByteString bytes) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
   }

   public static Account parseFrom(ByteString bytes, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, registry);
   }

   public static Account parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static Account parseFrom(byte[] data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, registry);
   }

   public static Account parseFrom(InputStream stream) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream);
   }

   public static Account parseFrom(InputStream stream, ExtensionRegistryLite registry) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream, registry);
   }

   public static Account parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static Account parseFrom(CodedInputStream input, ExtensionRegistryLite registry) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, registry);
   }

   public static final class Builder extends GeneratedMessageLite.Builder<Account, Account.Builder> implements MessageLiteOrBuilder {
      public Builder() {
         super(Account.DEFAULT_INSTANCE);
      }
   }
}
