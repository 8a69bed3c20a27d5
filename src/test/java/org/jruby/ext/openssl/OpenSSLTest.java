package org.jruby.ext.openssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.jruby.RubyModule;
import org.junit.Test;

public class OpenSSLTest extends RubyTest {
    private final RubyModule openssl = type("OpenSSL");

    @Test
    public void secureCompare() {
        assertSame(runtime.getTrue(), call(openssl, "fixed_length_secure_compare", str("abc"), str("abc")));
        assertSame(runtime.getFalse(), call(openssl, "fixed_length_secure_compare", str("abc"), str("abd")));
        assertEquals("inputs must be of equal length",
            raises("ArgumentError", () -> call(openssl, "fixed_length_secure_compare", str("abc"), str("ab"))));
    }

    @Test
    public void digestLookup() {
        assertSame(type("OpenSSL::Digest::SHA256"), call(openssl, "Digest", str("SHA256")));
        assertEquals("SHA256", call(call(call(openssl, "Digest", str("SHA256")), "new"), "name").toString());
        assertEquals("SHA1", call(call(type("OpenSSL::Digest"), "new", str("sha1")), "name").toString());
        raises("NameError", () -> call(openssl, "Digest", str("String")));
        raises("OpenSSL::OpenSSLError", () -> call(type("OpenSSL::Digest"), "new", str("WHIRL")));
    }

    @Test
    public void fipsModeAndDebug() {
        assertSame(runtime.getFalse(), call(openssl, "fips_mode"));
        raises("OpenSSL::OpenSSLError", () -> call(openssl, "fips_mode=", runtime.getTrue()));
        assertSame(runtime.getFalse(), call(openssl, "fips_mode=", runtime.getFalse()));
        assertSame(runtime.getFalse(), call(openssl, "debug"));
        call(openssl, "debug=", runtime.getTrue());
        assertSame(runtime.getTrue(), call(openssl, "debug"));
    }

    @Test
    public void errorsEmptyTheQueue() {
        OpenSSL.pushError(runtime, "signature mismatch");
        assertEquals("[signature mismatch]", call(openssl, "errors").toString());
        assertEquals("[]", call(openssl, "errors").toString());
    }
}
