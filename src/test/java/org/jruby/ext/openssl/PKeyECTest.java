package org.jruby.ext.openssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jruby.RubyArray;
import org.jruby.RubyModule;
import org.jruby.runtime.builtin.IRubyObject;
import org.junit.Test;

public class PKeyECTest extends RubyTest {
    private final RubyModule ec = type("OpenSSL::PKey::EC"), point = type("OpenSSL::PKey::EC::Point");
    private final IRubyObject key = call(ec, "generate", str("prime256v1"));

    private void assertSameKey(IRubyObject actual, String... names) {
        for (String name : names) assertTrue(name, call(call(key, name), "==", call(actual, name)).isTrue());
    }

    @Test
    public void pemEncryptedPemAndDerRoundTrip() {
        String pem = call(key, "to_pem").toString();
        assertTrue(pem.startsWith("-----BEGIN EC PRIVATE KEY-----"));
        assertSameKey(call(ec, "new", str(pem)), "private_key", "public_key");
        assertSameKey(call(ec, "new", call(key, "to_der")), "private_key", "public_key");
        assertSameKey(call(ec, "new", call(key, "private_to_der")), "private_key");
        String encrypted = call(key, "export", call(type("OpenSSL::Cipher"), "new", str("AES-128-CBC")), str("pass")).toString();
        assertSameKey(call(ec, "new", str(encrypted), str("pass")), "private_key");
        IRubyObject pub = call(ec, "new", call(key, "public_to_pem"));
        assertFalse(call(pub, "private?").isTrue());
        assertSameKey(pub, "public_key");
        assertSameKey(call(ec, "new", call(pub, "export", call(type("OpenSSL::Cipher"), "new", str("AES-128-CBC")), str("pass"))), "public_key");
        assertEquals("prime256v1", call(call(pub, "group"), "curve_name").toString());
        assertTrue(call(key, "check_key").isTrue());
        assertTrue(call(key, "to_text").toString().endsWith("ASN1 OID: prime256v1\nNIST CURVE: P-256\n"));
        assertTrue(call(ec, "builtin_curves").toString().contains("[secp256k1, curve over a 256 bit prime field]"));
    }

    @Test
    public void signAndAgree() {
        IRubyObject digest = str("0123456789abcdef0123456789abcdef"), other = call(ec, "generate", str("prime256v1"));
        IRubyObject signature = call(key, "dsa_sign_asn1", digest);
        assertTrue(call(key, "dsa_verify_asn1", digest, signature).isTrue());
        assertFalse(call(other, "dsa_verify_asn1", digest, signature).isTrue());
        assertEquals(1, ((RubyArray) call(type("OpenSSL"), "errors")).size());
        assertEquals(call(key, "dh_compute_key", call(other, "public_key")), call(other, "dh_compute_key", call(key, "public_key")));
    }

    @Test
    public void pointArithmeticAndEncodings() {
        IRubyObject group = call(type("OpenSSL::PKey::EC::Group"), "new", str("prime256v1"));
        IRubyObject g = call(point, "new", group, call(call(point, "new", group), "mul", num(0), num(1)).callMethod(context, "to_bn"));
        assertTrue(call(call(g, "add", g), "==", call(g, "mul", num(2))).isTrue());
        IRubyObject order = call(type("OpenSSL::BN"), "new", str("FFFFFFFF00000000FFFFFFFFFFFFFFFFBCE6FAADA7179E84F3B9CAC2FC632551"), num(16));
        assertTrue(call(call(g, "mul", order), "infinity?").isTrue());
        for (String form : new String[] { "compressed", "uncompressed", "hybrid" }) {
            IRubyObject encoded = call(g, "to_octet_string", runtime.newSymbol(form));
            assertTrue(form, call(call(point, "new", group, encoded), "==", g).isTrue());
        }
        assertTrue(call(call(point, "new", g), "eql?", g).isTrue());
        assertTrue(call(call(call(point, "new", g), "set_to_infinity!"), "infinity?").isTrue());
    }

    @Test
    public void errors() {
        IRubyObject group = call(type("OpenSSL::PKey::EC::Group"), "new", str("prime256v1"));
        raises("OpenSSL::PKey::ECError", () -> call(ec, "new", str("nocurve")));
        raises("OpenSSL::PKey::ECError", () -> call(ec, "new", call(call(type("OpenSSL::PKey::RSA"), "new", num(512)), "to_pem")));
        raises("OpenSSL::PKey::ECError", () -> call(point, "new", group, str("\u0004not a point on the curve at all.....")));
        IRubyObject pub = call(ec, "new", call(key, "public_to_der"));
        raises("OpenSSL::PKey::ECError", () -> call(pub, "dsa_sign_asn1", str("digest")));
        call(pub, "private_key=", num(12345));
        raises("OpenSSL::PKey::ECError", () -> call(pub, "check_key"));
        raises("OpenSSL::PKey::ECError", () -> call(key, "dh_compute_key", call(call(ec, "generate", str("secp384r1")), "public_key")));
    }
}
