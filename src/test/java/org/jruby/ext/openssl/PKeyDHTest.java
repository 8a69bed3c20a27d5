package org.jruby.ext.openssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jruby.RubyModule;
import org.jruby.RubyString;
import org.jruby.runtime.builtin.IRubyObject;
import org.junit.Test;

public class PKeyDHTest extends RubyTest {
    private final RubyModule dh = type("OpenSSL::PKey::DH");
    private final IRubyObject params = call(dh, "generate", num(256));

    private boolean same(IRubyObject a, IRubyObject b, String name) { return call(call(a, name), "==", call(b, name)).isTrue(); }

    @Test
    public void parametersThroughPemAndDer() {
        assertEquals("2", call(params, "g").toString());
        assertEquals(256, ((org.jruby.RubyInteger) call(call(params, "p"), "to_i")).getBigIntegerValue().bitLength());
        String pem = call(params, "to_pem").toString();
        assertTrue(pem.startsWith("-----BEGIN DH PARAMETERS-----"));
        IRubyObject fromPem = call(dh, "new", str(pem)), fromDer = call(dh, "new", call(params, "to_der"));
        assertTrue(same(params, fromPem, "p") && same(params, fromPem, "g") && same(params, fromDer, "p"));
        assertFalse(call(fromPem, "public?").isTrue());
        assertTrue(call(params, "public?").isTrue());
    }

    @Test
    public void twoPartiesAgree() {
        IRubyObject alice = call(call(dh, "new", call(params, "to_der")), "generate_key!");
        IRubyObject bob = call(call(dh, "new", call(params, "to_pem")), "generate_key!");
        assertTrue(call(alice, "private?").isTrue());
        RubyString secret = (RubyString) call(alice, "compute_key", call(bob, "pub_key"));
        assertEquals(32, secret.getBytes().length);
        assertEquals(secret, call(bob, "compute_key", call(call(alice, "pub_key"), "to_i")));
        IRubyObject rebuilt = call(call(dh, "new"), "set_pqg", call(params, "p"), runtime.getNil(), call(params, "g"));
        call(rebuilt, "set_key", call(alice, "pub_key"), call(alice, "priv_key"));
        assertEquals(secret, call(rebuilt, "compute_key", call(bob, "pub_key")));
    }

    @Test
    public void errors() {
        raises("OpenSSL::PKey::DHError", () -> call(dh, "new", str("-----BEGIN PUBLIC KEY-----\nMAA=\n-----END PUBLIC KEY-----\n")));
        raises("OpenSSL::PKey::DHError", () -> call(dh, "new", str("junk")));
        raises("OpenSSL::PKey::DHError", () -> call(call(dh, "new", call(params, "to_der")), "compute_key", num(5)));
        IRubyObject alice = call(params, "generate_key!");
        raises("OpenSSL::PKey::DHError", () -> call(alice, "compute_key", num(1)));
        raises("OpenSSL::PKey::DHError", () -> call(call(dh, "new"), "to_der"));
    }
}
