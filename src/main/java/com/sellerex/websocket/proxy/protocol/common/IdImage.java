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

public final class IdImage extends GeneratedMessageLite<IdImage, IdImage.Builder> implements MessageLiteOrBuilder {
   public static final int AVATAR_IMAGE_FIELD_NUMBER = 1;
   private static final IdImage DEFAULT_INSTANCE = new IdImage();
   public static final int IMAGE_URL_FIELD_NUMBER = 2;
   private static volatile Parser<IdImage> PARSER;
   private String avatarImage_ = "";
   private String imageUrl_ = "";

   static {
      GeneratedMessageLite.registerDefaultInstance(IdImage.class, DEFAULT_INSTANCE);
   }

   private IdImage() {
   }

   private void clearAvatarImage() {
      this.avatarImage_ = getDefaultInstance().getAvatarImage();
   }

   private void clearImageUrl() {
      this.imageUrl_ = getDefaultInstance().getImageUrl();
   }

   public static IdImage getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static IdImage.Builder newBuilder() {
      return (IdImage.Builder)DEFAULT_INSTANCE.createBuilder();
   }

   public static IdImage parseDelimitedFrom(InputStream stream) throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream);
   }

   public static IdImage parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
   }

   public static Parser<IdImage> parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   private void setAvatarImage(String avatarImage) {
      avatarImage.getClass();
      this.avatarImage_ = avatarImage;
   }

   private void setAvatarImageBytes(ByteString bytes) {
      AbstractMessageLite.checkByteStringIsUtf8(bytes);
      this.avatarImage_ = bytes.toStringUtf8();
   }

   private void setImageUrl(String imageUrl) {
      imageUrl.getClass();
      this.imageUrl_ = imageUrl;
   }

   private void setImageUrlBytes(ByteString bytes) {
      AbstractMessageLite.checkByteStringIsUtf8(bytes);
      this.imageUrl_ = bytes.toStringUtf8();
   }

   @Override
   public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch(method.ordinal()) {
      case 0:
         return (byte)1;
      case 1:
         return null;
      case 2:
         return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u0208", new Object[]{"avatarImage_", "imageUrl_"});
      case 3:
         return new IdImage();
      case 4:
         return new IdImage.Builder();
      case 5:
         return DEFAULT_INSTANCE;
      case 6: {
         // lazily create the parser with double-checked locking
         Parser<IdImage> parser = PARSER;
         if (parser == null) {
            synchronized(IdImage.class) {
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

   public String getAvatarImage() {
      return this.avatarImage_;
   }

   public ByteString getAvatarImageBytes() {
      return ByteString.copyFromUtf8(this.avatarImage_);
   }

   public String getImageUrl() {
      return this.imageUrl_;
   }

   public ByteString getImageUrlBytes() {
      return ByteString.copyFromUtf8(this.imageUrl_);
   }

   public static IdImage.Builder newBuilder(IdImage image) {
      return DEFAULT_INSTANCE.createBuilder(image);
   }

   public static IdImage parseDelimitedFrom(InputStream stream, ExtensionRegistryLite registry) throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream, registry);
   }

   public static IdImage parseFrom(ByteBuffer buffer, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, registry);
   }

   public static IdImage parseFrom(ByteString bytes) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
   }

   public static IdImage parseFrom(ByteString bytes, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, registry);
   }

   public static IdImage parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static IdImage parseFrom(byte[] data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, registry);
   }

   public static IdImage parseFrom(InputStream stream) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream);
   }

   public static IdImage parseFrom(InputStream stream, ExtensionRegistryLite registry) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream, registry);
   }

   public static IdImage parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static IdImage parseFrom(CodedInputStream input, ExtensionRegistryLite registry) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, registry);
   }

   public static final class Builder extends GeneratedMessageLite.Builder<IdImage, IdImage.Builder> implements MessageLiteOrBuilder {
      public Builder() {
         super(IdImage.DEFAULT_INSTANCE);
      }
   }
}
