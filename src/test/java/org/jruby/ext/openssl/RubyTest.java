package org.jruby.ext.openssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.jruby.Ruby;
import org.jruby.RubyModule;
import org.jruby.exceptions.RaiseException;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.builtin.IRubyObject;

/** Makes one stand-in runtime, calls the start as the example does, and calls methods by their Ruby names. */
public abstract class RubyTest {
    /**
     * Fields run in declaration order, so the runtime exists before context and before the
     * subclass fields that look up OpenSSL types.
     */
    protected final Ruby runtime = new Ruby();
    protected final ThreadContext context = runtime.getCurrentContext();

    /**
     * Loading in the constructor runs before subclass field initializers, which already resolve
     * OpenSSL classes.
     */
    protected RubyTest() { OpenSSL.load(runtime); }

    /** The module or class at a path such as "OpenSSL::PKey::RSA". */
    protected RubyModule type(String path) {
        RubyModule type = runtime.getObject();
        // Starting at Object lets top-level names resolve; each later segment is looked up inside
        // the previous module.
        for (String name : path.split("::")) type = (RubyModule) type.getConstant(name);
        return type;
    }

    protected IRubyObject call(IRubyObject receiver, String name, IRubyObject... args) {
        return receiver.callMethod(context, name, args);
    }

    protected IRubyObject str(String value) { return runtime.newString(value); }

    /** A test data file under src/test/resources, as a String. */
    protected IRubyObject resource(String name) {
        // A missing resource gives a null stream, so readAllBytes throws NullPointerException, not
        // IllegalStateException.
        try (java.io.InputStream in = getClass().getResourceAsStream("/" + name)) {
            return runtime.newString(in.readAllBytes());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected IRubyObject cert(String name) { return call(type("OpenSSL::X509::Certificate"), "new", resource(name)); }

    /**
     * Keys are always read as EC, so every PEM passed here must hold an EC key.
     */
    protected IRubyObject key(String name) { return call(type("OpenSSL::PKey::EC"), "new", resource(name)); }

    protected IRubyObject num(long value) { return runtime.newFixnum(value); }

    /** Asserts that the call raises the exception class at path, and returns its message. */
    protected String raises(String path, Runnable call) {
        try {
            call.run();
        } catch (RaiseException e) {
            assertEquals(e.getMessage(), path, e.getException().getMetaClass().getName());
            return e.getException().getMessage();
        }
        // fail always throws; the return only satisfies the compiler.
        fail("expected " + path);
        return null;
    }
}
