package org.jruby.ext.openssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jruby.RubyArray;
import org.jruby.RubyModule;
import org.jruby.runtime.builtin.IRubyObject;
import org.junit.Test;

public class OCSPTest extends RubyTest {
    private final RubyModule certificateId = type("OpenSSL::OCSP::CertificateId"), request = type("OpenSSL::OCSP::Request");
    private final IRubyObject ca = cert("ca.pem"), leaf = cert("leaf.pem");

    private IRubyObject store(IRubyObject... certs) {
        IRubyObject store = call(type("OpenSSL::X509::Store"), "new");
        for (IRubyObject cert : certs) call(store, "add_cert", cert);
        return store;
    }

    @Test
    public void certificateIds() {
        IRubyObject id = call(certificateId, "new", leaf, ca, call(type("OpenSSL::Digest"), "new", str("SHA256")));
        assertEquals(num(2), call(id, "serial"));
        assertEquals("sha256", call(id, "hash_algorithm").toString());
        assertEquals(64, call(id, "issuer_key_hash").toString().length());
        IRubyObject read = call(certificateId, "new", call(id, "to_der"));
        assertTrue(call(read, "cmp", id).isTrue());
        assertEquals(call(id, "issuer_name_hash"), call(call(read, "dup"), "issuer_name_hash"));
        IRubyObject caId = call(certificateId, "new", ca, ca, call(type("OpenSSL::Digest"), "new", str("SHA256")));
        assertFalse(call(caId, "cmp", id).isTrue());
        assertTrue(call(caId, "cmp_issuer", id).isTrue());
        // the CertID that `openssl ocsp -issuer ca.pem -cert leaf.pem` writes
        assertEquals("303a300906052b0e03021a0500041424d0910d5bd55459fa2f656543474aad220e22e70414ebe66797b9f79c94fa0d664e12fb0d200ee3793e020102",
            org.bouncycastle.util.encoders.Hex.toHexString(((org.jruby.RubyString) call(call(certificateId, "new", leaf, ca), "to_der")).getBytes()));
        assertEquals("sha1", call(call(certificateId, "new", leaf, ca), "hash_algorithm").toString());
        assertFalse(call(call(certificateId, "new", leaf, ca), "cmp_issuer", id).isTrue());
        raises("OpenSSL::OCSP::OCSPError", () -> call(certificateId, "new", str("junk")));
    }

    @Test
    public void requestThroughDerSignAndVerify() {
        IRubyObject req = call(call(request, "new"), "add_certid", call(certificateId, "new", leaf, ca));
        call(req, "add_certid", call(certificateId, "new", ca, ca));
        call(req, "add_nonce");
        IRubyObject read = call(request, "new", call(req, "to_der"));
        assertEquals(2, ((RubyArray) call(read, "certid")).size());
        assertTrue(call(((RubyArray) call(read, "certid")).eltInternal(1), "cmp", ((RubyArray) call(req, "certid")).eltInternal(1)).isTrue());
        assertFalse(call(read, "verify", runtime.newArray(), store(ca)).isTrue());
        call(req, "sign", leaf, key("leaf.pem"));
        IRubyObject signed = call(request, "new", call(req, "to_der"));
        assertTrue(call(signed, "verify", runtime.newArray(), store(ca)).isTrue());
        assertFalse(call(signed, "verify", runtime.newArray(), store()).isTrue());
        assertEquals("[request is not signed, signer certificate verify error: 20]", call(type("OpenSSL"), "errors").toString());
        assertTrue(call(signed, "verify", runtime.newArray(), store(), num(OCSP.NOVERIFY)).isTrue());
        IRubyObject noCerts = call(call(req, "dup"), "sign", leaf, key("leaf.pem"), runtime.getNil(), num(OCSP.NOCERTS));
        assertFalse(call(noCerts, "verify", runtime.newArray(), store(ca)).isTrue());
        assertTrue(call(noCerts, "verify", runtime.newArray(leaf), store(ca)).isTrue());
        IRubyObject otherSigner = call(call(req, "dup"), "sign", cert("other.pem"), key("other.pem"));
        assertFalse(call(otherSigner, "verify", runtime.newArray(), store(ca)).isTrue());
        IRubyObject leafIssued = call(call(req, "dup"), "sign", cert("sub.pem"), key("sub.pem"), runtime.newArray(leaf));
        assertFalse(call(leafIssued, "verify", runtime.newArray(), store(ca)).isTrue());
    }

    @Test
    public void checkNonce() {
        IRubyObject req = call(request, "new"), resp = call(type("OpenSSL::OCSP::BasicResponse"), "new");
        assertEquals(num(2), call(req, "check_nonce", resp));
        call(resp, "add_nonce", str("0123456789abcdef"));
        assertEquals(num(3), call(req, "check_nonce", resp));
        call(req, "add_nonce", str("0123456789abcdef"));
        assertEquals(num(1), call(req, "check_nonce", resp));
        call(req, "add_nonce");
        assertEquals(num(0), call(req, "check_nonce", resp));
        assertEquals(num(-1), call(req, "check_nonce", call(type("OpenSSL::OCSP::BasicResponse"), "new")));
    }
}
