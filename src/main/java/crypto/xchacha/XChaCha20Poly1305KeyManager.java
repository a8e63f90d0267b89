package crypto.xchacha;

import h5.p1_2;
import h5.q1_2;
import h5.v0_2;

import i5.a0_2;
import i5.p_2;
import i5.x_2;

import java.security.GeneralSecurityException;

import l5.b0_2;
import l5.h0_2;
import l5.j0_2;

/**
 * This key manager generates new XChaCha20Poly1305Key keys and produces primitives from them.
 */
public final class XChaCha20Poly1305KeyManager extends z4.i_2<p1_2> {
  public XChaCha20Poly1305KeyManager() {
    super(
        p1_2.class,
        new z4.i_2.b_2<z4.a_2, p1_2>(z4.a_2.class) {
          @Override
          public z4.a_2 a(p1_2 key) throws GeneralSecurityException {
            return new j0_2(key.s().l());
          }
        });
  }

  @Override
  public v0_2.b_2 d() {
    return v0_2.b_2.SYMMETRIC;
  }

  @Override
  public z4.i_2.a_2<q1_2, p1_2> c() {
    return new z4.i_2.a_2<q1_2, p1_2>(q1_2.class) {
      @Override
      public void c(q1_2 format) throws GeneralSecurityException {}

      @Override
      public q1_2 b(i5.i_2 byteString) throws a0_2 {
        return q1_2.q(byteString, p_2.a());
      }

      // The format's contents are not read. Each call returns a key with fresh random material.
      @Override
      public p1_2 a(q1_2 format) throws GeneralSecurityException {
        x_2.a_2 keyBuilder = p1_2.u();
        keyBuilder.g();
        p1_2.q((p1_2) keyBuilder.b);
        // 32-byte random key material
        byte[] key = b0_2.a(32);
        keyBuilder.g();
        p1_2.r((p1_2) keyBuilder.b, i5.i_2.d(key, 0, key.length));
        return (p1_2) keyBuilder.e();
      }
    };
  }

  @Override
  public p1_2 e(i5.i_2 byteString) throws a0_2 {
    return p1_2.v(byteString, p_2.a());
  }

  @Override
  public void f(p1_2 xChaCha20Poly1305Key) throws GeneralSecurityException {
    h0_2.e(xChaCha20Poly1305Key.t());
    // Validation rejects any key whose material is not exactly 32 bytes. This matches the 32
    // random bytes that new keys get.
    if (xChaCha20Poly1305Key.s().size() != 32) {
      throw new GeneralSecurityException("invalid XChaCha20Poly1305Key: incorrect key length");
    }
  }

  @Override
  public String a() {
    return "type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key";
  }
}
