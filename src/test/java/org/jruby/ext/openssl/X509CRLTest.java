package org.jruby.ext.openssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import org.jruby.RubyArray;
import org.jruby.runtime.builtin.IRubyObject;
import org.junit.Test;

public class X509CRLTest extends RubyTest {
    private final IRubyObject now = runtime.newTime(new Date(1_700_000_000_000L)), later = runtime.newTime(new Date(1_800_000_000_000L));

    private IRubyObject newCRL(IRubyObject key, String digest) {
        IRubyObject crl = call(type("OpenSSL::X509::CRL"), "new");
        call(crl, "issuer=", call(type("OpenSSL::X509::Name"), "new", runtime.newArray(runtime.newArray(str("CN"), str("Test CA")), runtime.newArray(str("O"), str("Security")))));
        call(crl, "last_update=", now);
        call(crl, "next_update=", later);
        IRubyObject revoked = call(type("OpenSSL::X509::Revoked"), "new");
        call(revoked, "serial=", num(42));
        call(revoked, "time=", now);
        call(crl, "add_revoked", revoked);
        call(crl, "add_extension", call(type("OpenSSL::X509::Extension"), "new", str("crlNumber"), runtime.newString(new byte[] { 2, 1, 7 })));
        return call(crl, "sign", key, call(type("OpenSSL::Digest"), "new", str(digest)));
    }

    private void assertSameFields(IRubyObject expected, IRubyObject actual) {
        assertEquals("/CN=Test CA/O=Security", call(call(actual, "issuer"), "to_s").toString());
        for (String name : new String[] { "version", "last_update", "next_update", "signature_algorithm", "to_text" }) {
            assertEquals(name, call(expected, name), call(actual, name));
        }
        IRubyObject revoked = ((RubyArray) call(actual, "revoked")).eltInternal(0);
        assertEquals(num(42), call(revoked, "serial"));
        assertEquals(now, call(revoked, "time"));
        IRubyObject extension = ((RubyArray) call(actual, "extensions")).eltInternal(0);
        assertEquals("crlNumber", call(extension, "oid").toString());
        assertTrue(call(expected, "==", actual).isTrue());
    }

    @Test
    public void signedWithRsaAndEcThroughPemAndDer() {
        IRubyObject crlClass = type("OpenSSL::X509::CRL");
        IRubyObject rsa = newCRL(call(type("OpenSSL::PKey::RSA"), "new", num(1024)), "SHA256");
        assertEquals("sha256WithRSAEncryption", call(rsa, "signature_algorithm").toString());
        assertTrue(call(rsa, "to_pem").toString().startsWith("-----BEGIN X509 CRL-----"));
        assertSameFields(rsa, call(crlClass, "new", call(rsa, "to_pem")));
        assertSameFields(rsa, call(crlClass, "new", call(rsa, "to_der")));
        assertSameFields(rsa, call(rsa, "dup"));
        IRubyObject ec = newCRL(call(type("OpenSSL::PKey::EC"), "generate", str("prime256v1")), "SHA384");
        assertEquals("ecdsa-with-SHA384", call(ec, "signature_algorithm").toString());
        assertSameFields(ec, call(crlClass, "new", call(ec, "to_der")));
        assertTrue(call(rsa, "to_text").toString().contains("    Serial Number: 2A\n        Revocation Date: Nov 14 22:13:20 2023 GMT\n"));
    }

    @Test
    public void verifyAndErrorQueue() {
        IRubyObject key = call(type("OpenSSL::PKey::EC"), "generate", str("prime256v1"));
        IRubyObject crl = call(type("OpenSSL::X509::CRL"), "new", call(newCRL(key, "SHA256"), "to_der"));
        assertTrue(call(crl, "verify", key).isTrue());
        assertFalse(call(crl, "verify", call(type("OpenSSL::PKey::EC"), "generate", str("prime256v1"))).isTrue());
        assertEquals("[CRL signature does not match the key]", call(type("OpenSSL"), "errors").toString());
        IRubyObject copy = call(crl, "dup");
        call(copy, "revoked=", runtime.newArray());
        assertEquals(1, ((RubyArray) call(crl, "revoked")).size());
        assertFalse(call(copy, "verify", key).isTrue());
        raises("OpenSSL::X509::CRLError", () -> call(copy, "to_der"));
    }

    @Test
    public void attributeRoundTrip() {
        IRubyObject attributeClass = type("OpenSSL::X509::Attribute");
        IRubyObject set = runtime.newString(new byte[] { 0x31, 0x05, 0x0c, 0x03, 'a', 'b', 'c' });
        IRubyObject attribute = call(attributeClass, "new", str("challengePassword"), set);
        IRubyObject read = call(attributeClass, "new", call(attribute, "to_der"));
        assertEquals("challengePassword", call(read, "oid").toString());
        assertEquals(set, call(read, "value"));
        assertTrue(call(read, "==", attribute).isTrue());
        call(read, "oid=", str("1.2.3.4"));
        assertEquals("1.2.3.4", call(read, "oid").toString());
        assertFalse(call(read, "==", attribute).isTrue());
    }

    @Test
    public void errors() {
        raises("OpenSSL::X509::CRLError", () -> call(type("OpenSSL::X509::CRL"), "new", str("not a crl")));
        raises("OpenSSL::X509::CRLError", () -> call(call(type("OpenSSL::X509::CRL"), "new"), "sign", call(type("OpenSSL::PKey::RSA"), "new", num(512)), call(type("OpenSSL::Digest"), "new", str("SHA1"))));
        IRubyObject attribute = call(type("OpenSSL::X509::Attribute"), "new");
        raises("OpenSSL::X509::AttributeError", () -> call(attribute, "oid=", str("noSuchName")));
        raises("OpenSSL::X509::AttributeError", () -> call(attribute, "value=", str("\u0004\u0001x")));
        raises("OpenSSL::X509::AttributeError", () -> call(type("OpenSSL::X509::Attribute"), "new", str("junk")));
    }
}
