package org.jruby.ext.openssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jruby.RubyHash;
import org.jruby.RubyModule;
import org.jruby.runtime.builtin.IRubyObject;
import org.junit.Test;

public class PKeyRSATest extends RubyTest {
    private final RubyModule rsa = type("OpenSSL::PKey::RSA");
    private final IRubyObject key = call(rsa, "generate", num(1024));

    private void assertSameKey(IRubyObject expected, IRubyObject actual, String... names) {
        for (String name : names) assertTrue(name, call(call(expected, name), "==", call(actual, name)).isTrue());
    }

    @Test
    public void pemAndDerRoundTrip() {
        String pem = call(key, "to_pem").toString();
        assertTrue(pem.startsWith("-----BEGIN RSA PRIVATE KEY-----"));
        assertSameKey(key, call(rsa, "new", str(pem)), "n", "e", "d", "p", "q", "dmp1", "dmq1", "iqmp");
        assertSameKey(key, call(rsa, "new", call(key, "to_der")), "n", "e", "d", "iqmp");
        IRubyObject pub = call(rsa, "new", call(key, "public_to_pem"));
        assertTrue(call(pub, "public?").isTrue());
        assertFalse(call(pub, "private?").isTrue());
        assertTrue(call(pub, "to_pem").toString().startsWith("-----BEGIN PUBLIC KEY-----"));
        assertSameKey(key, call(rsa, "new", call(call(key, "public_key"), "to_der")), "n", "e");
        assertTrue(call(key, "to_text").toString().startsWith("Private-Key: (1024 bit)\nmodulus:\n    00:"));
    }

    @Test
    public void encryptedPem() {
        IRubyObject cipher = call(type("OpenSSL::Cipher"), "new", str("AES-256-CBC"));
        String pem = call(key, "export", cipher, str("secret")).toString();
        assertTrue(pem.contains("DEK-Info: AES-256-CBC"));
        assertSameKey(key, call(rsa, "new", str(pem), str("secret")), "n", "d");
        raises("OpenSSL::PKey::RSAError", () -> call(rsa, "new", str(pem), str("wrong")));
        assertSameKey(key, call(rsa, "new", call(call(key, "public_key"), "export", cipher, str("secret")), str("secret")), "n", "e");
    }

    @Test
    public void keyBuiltFromItsNumbers() {
        IRubyObject built = call(rsa, "new");
        assertFalse(call(built, "public?").isTrue());
        call(built, "set_key", call(key, "n"), call(key, "e"), call(key, "d"));
        call(built, "set_factors", call(key, "p"), call(key, "q"));
        call(built, "set_crt_params", call(key, "dmp1"), call(key, "dmq1"), call(key, "iqmp"));
        IRubyObject secret = call(key, "public_encrypt", str("attack at dawn"));
        assertEquals("attack at dawn", call(built, "private_decrypt", secret).toString());
        assertEquals(call(key, "d").toString(), ((RubyHash) call(built, "params")).fastARef(str("d")).toString());
        assertEquals("0", ((RubyHash) call(call(rsa, "new"), "params")).fastARef(str("iqmp")).toString());
    }

    @Test
    public void paddings() {
        IRubyObject pub = call(key, "public_key");
        IRubyObject oaep = rsa.getConstant("PKCS1_OAEP_PADDING");
        assertEquals("msg", call(key, "private_decrypt", call(pub, "public_encrypt", str("msg"), oaep), oaep).toString());
        assertEquals("msg", call(pub, "public_decrypt", call(key, "private_encrypt", str("msg"))).toString());
        String block = "x".repeat(128);
        IRubyObject none = rsa.getConstant("NO_PADDING");
        assertEquals(block, call(key, "private_decrypt", call(pub, "public_encrypt", str(block), none), none).toString());
    }

    @Test
    public void errors() {
        IRubyObject pub = call(key, "public_key");
        raises("OpenSSL::PKey::RSAError", () -> call(pub, "private_encrypt", str("msg")));
        raises("OpenSSL::PKey::RSAError", () -> call(pub, "public_encrypt", str("x".repeat(200))));
        raises("OpenSSL::PKey::RSAError", () -> call(key, "private_decrypt", str("x".repeat(128))));
        raises("OpenSSL::PKey::RSAError", () -> call(rsa, "new", str("not a key")));
    }
}
