/*
 * Tink key manager for XChaCha20-Poly1305 keys. It creates 32-byte random keys, parses and
 * validates serialized keys, and turns a key into an Aead primitive through the factory passed to
 * the superclass constructor. Keys carry version 0 and a fixed type URL, and validateKey requires
 * exactly 32 key bytes.
 */
package crypto.xchacha;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.internal.KeyTypeManager;
import com.google.crypto.tink.internal.PrimitiveFactory;
import com.google.crypto.tink.proto.KeyData.KeyMaterialType;
import com.google.crypto.tink.proto.XChaCha20Poly1305Key;
import com.google.crypto.tink.proto.XChaCha20Poly1305KeyFormat;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.subtle.Random;
import com.google.crypto.tink.subtle.Validators;
import com.google.crypto.tink.subtle.XChaCha20Poly1305;

import java.security.GeneralSecurityException;

/**
 * This key manager generates new XChaCha20Poly1305Key keys and produces primitives from them.
 */
public final class XChaCha20Poly1305KeyManager extends KeyTypeManager<XChaCha20Poly1305Key> {
  public XChaCha20Poly1305KeyManager() {
    super(
        XChaCha20Poly1305Key.class,
        new PrimitiveFactory<Aead, XChaCha20Poly1305Key>(Aead.class) {
          @Override
          public Aead getPrimitive(XChaCha20Poly1305Key key) throws GeneralSecurityException {
            // The raw key bytes go straight to the subtle XChaCha20Poly1305 implementation;
            // validateKey enforces the same 32-byte length.
            return new XChaCha20Poly1305(key.getKeyValue().toByteArray());
          }
        });
  }

  @Override
  public KeyMaterialType keyMaterialType() {
    return KeyMaterialType.SYMMETRIC;
  }

  @Override
  public KeyTypeManager.KeyFactory<XChaCha20Poly1305KeyFormat, XChaCha20Poly1305Key> keyFactory() {
    return new KeyTypeManager.KeyFactory<XChaCha20Poly1305KeyFormat, XChaCha20Poly1305Key>(XChaCha20Poly1305KeyFormat.class) {
      @Override
      public void validateKeyFormat(XChaCha20Poly1305KeyFormat format) throws GeneralSecurityException {}

      @Override
      public XChaCha20Poly1305KeyFormat parseKeyFormat(ByteString byteString) throws InvalidProtocolBufferException {
        return XChaCha20Poly1305KeyFormat.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
      }

      @Override
      public XChaCha20Poly1305Key createKey(XChaCha20Poly1305KeyFormat format) throws GeneralSecurityException {
        XChaCha20Poly1305Key.Builder keyBuilder = XChaCha20Poly1305Key.newBuilder();
        // The format argument is not read, so every created key has the same shape; the version
        // comes from getVersion(), which is 0.
        keyBuilder.setVersion(getVersion());
        // 32-byte random key material
        byte[] key = Random.randBytes(32);
        keyBuilder.setKeyValue(ByteString.copyFrom(key, 0, key.length));
        return keyBuilder.build();
      }
    };
  }

  @Override
  public XChaCha20Poly1305Key parseKey(ByteString byteString) throws InvalidProtocolBufferException {
    // Parses the protobuf with an empty extension registry; a malformed encoding surfaces as
    // InvalidProtocolBufferException, not GeneralSecurityException.
    return XChaCha20Poly1305Key.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
  }

  @Override
  public void validateKey(XChaCha20Poly1305Key xChaCha20Poly1305Key) throws GeneralSecurityException {
    // The version is checked before the length, so a key with an unsupported version is rejected
    // even when its 32 bytes are correct.
    Validators.validateVersion(xChaCha20Poly1305Key.getVersion(), getVersion());
    if (xChaCha20Poly1305Key.getKeyValue().size() != 32) {
      throw new GeneralSecurityException("invalid XChaCha20Poly1305Key: incorrect key length");
    }
  }

  @Override
  public String getKeyType() {
    return "type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key";
  }

  @Override
  public int getVersion() {
    // Version stamped on new keys and used as the reference version in validateKey.
    return 0;
  }
}
