/*
 * Registers the Ruby-callable methods of the SSLSocket extension class on a Ruby module whenever
 * populate runs. Each entry goes through three steps. It builds an invoker bound to the module
 * with a visibility, attaches call metadata through populateMethod (arity, Java target class, Java
 * method name, return type and Java parameter types), then adds the invoker to the module under
 * its Ruby name, which can differ from the Java name. After the definitions, the io entry gets a
 * to_io alias, and the runtime records one Java-name to Ruby-name pair per registered method. The
 * only shared state is the reused method variable and the runtime taken from the module.
 */
package org.jruby.gen;

import org.jruby.Ruby;
import org.jruby.RubyModule;
import org.jruby.anno.TypePopulator;
import org.jruby.internal.runtime.methods.JavaMethod;

/**
 * Holds no fields, so populate works only through its arguments and the runtime reached from the
 * module.
 */
public class org$jruby$ext$openssl$SSLSocket$POPULATOR extends TypePopulator {
    public void populate(RubyModule cls, Class clazz) {
        // The runtime is only used by the bound-method records at the end; taking it from cls puts
        // those records in the same runtime that owns the module.
        Ruby ruby = cls.getRuntime();
        // Reused for every entry: each invoker is populated and registered before the variable is
        // overwritten, so the construct, populateMethod and addMethodAtBootTimeOnly steps of one
        // entry must stay together and in this order.
        JavaMethod method;
        // "connect_nonblock"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$connect_nonblock(cls, org.jruby.runtime.Visibility.PUBLIC);
        // Arguments are, in order: the invoker, the Ruby arity, the name, two boolean flags that
        // are false for every entry here, the Java class holding the implementation, the Java
        // method name, its return type and its Java parameter types. The -1 follows Ruby's
        // convention for a method whose argument count is not fixed. Such entries do not match
        // their parameter arrays: this one lists only ThreadContext, while sysread lists
        // ThreadContext and one IRubyObject. The value must therefore be kept as given, not
        // derived from the array.
        populateMethod(
            method,
            -1,
            "connect_nonblock",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "connect_nonblock", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class} // parameter types
            );
        // The string is the name Ruby code calls and the key under which the invoker is stored in
        // cls, so changing it renames the method seen from Ruby without touching the Java side.
        cls.addMethodAtBootTimeOnly("connect_nonblock", method);
        // "cert"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$0$0$cert(cls, org.jruby.runtime.Visibility.PUBLIC);
        // ThreadContext is not counted in the arity: cert takes only a ThreadContext and is
        // registered with arity 0, matching a Ruby call with no arguments.
        populateMethod(
            method,
            0,
            "cert",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "cert", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("cert", method);
        // "npn_protocol"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$0$0$npn_protocol(cls, org.jruby.runtime.Visibility.PUBLIC);
        // An empty parameter array describes a Java method that takes neither a ThreadContext nor
        // any arguments; the arity is still 0, the same as for cert, so the array and the arity
        // vary independently.
        populateMethod(
            method,
            0,
            "npn_protocol",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "npn_protocol", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {} // parameter types
            );
        cls.addMethodAtBootTimeOnly("npn_protocol", method);
        // "peer_cert_chain"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$0$0$peer_cert_chain(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "peer_cert_chain",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "peer_cert_chain", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("peer_cert_chain", method);
        // "session"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$0$0$session(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "session",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "session", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("session", method);
        // "state"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$0$0$state(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "state",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "state", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {} // parameter types
            );
        cls.addMethodAtBootTimeOnly("state", method);
        // "accept_nonblock"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$accept_nonblock(cls, org.jruby.runtime.Visibility.PUBLIC);
        // Same shape as connect_nonblock: arity -1 with only a ThreadContext listed in the
        // parameter types.
        populateMethod(
            method,
            -1,
            "accept_nonblock",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "accept_nonblock", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("accept_nonblock", method);
        // "alpn_protocol"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$0$0$alpn_protocol(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "alpn_protocol",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "alpn_protocol", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("alpn_protocol", method);
        // "sync="
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$1$0$set_sync(cls, org.jruby.runtime.Visibility.PUBLIC);
        // Java and Ruby names differ here. The invoker and metadata use set_sync, while the
        // registration below uses "sync=". The Ruby assignment form sock.sync = true therefore
        // reaches set_sync with arity 1, the single IRubyObject after the ThreadContext.
        populateMethod(
            method,
            1,
            "set_sync",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "set_sync", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject.class} // parameter types
            );
        // Ruby looks up the assignment form as "sync=", so registering under "set_sync" would
        // leave sock.sync = value without a method to dispatch to.
        cls.addMethodAtBootTimeOnly("sync=", method);
        // "pending"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$0$0$pending(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "pending",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "pending", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {} // parameter types
            );
        cls.addMethodAtBootTimeOnly("pending", method);
        // "ssl_version"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$0$0$ssl_version(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "ssl_version",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "ssl_version", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("ssl_version", method);
        // "peer_cert"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$0$0$peer_cert(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "peer_cert",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "peer_cert", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("peer_cert", method);
        // "context"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$0$0$context(cls, org.jruby.runtime.Visibility.PUBLIC);
        // Unlike most entries, this return type is not IRubyObject: context is declared to return
        // SSLContext, and io below returns RubyIO. The recorded type follows the Java method's
        // declared return type.
        populateMethod(
            method,
            0,
            "context",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "context", // java method
            org.jruby.ext.openssl.SSLContext.class, // return type
            new Class[] {} // parameter types
            );
        cls.addMethodAtBootTimeOnly("context", method);
        // "session="
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$1$0$set_session(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            1,
            "set_session",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "set_session", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject.class} // parameter types
            );
        // Same rename as sync=: the Java set_session is exposed as "session=", and the same pair
        // appears again in the bound-method records below.
        cls.addMethodAtBootTimeOnly("session=", method);
        // "verify_result"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$0$0$verify_result(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "verify_result",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "verify_result", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("verify_result", method);
        // "io"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$0$0$io(cls, org.jruby.runtime.Visibility.PUBLIC);
        // Declared to return RubyIO with no parameters; the to_io alias below depends on this
        // entry existing first.
        populateMethod(
            method,
            0,
            "io",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "io", // java method
            org.jruby.RubyIO.class, // return type
            new Class[] {} // parameter types
            );
        // Must come after io is registered, because an alias resolves the method already defined
        // under that name. Moved above it, "io" would not yet exist. to_io gets no invoker of its
        // own and no bound-method record.
        cls.addMethodAtBootTimeOnly("io", method);
        // "to_io"
        cls.defineAlias("to_io", "io");
        // "sysread"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$sysread(cls, org.jruby.runtime.Visibility.PUBLIC);
        // Arity -1 although exactly one IRubyObject parameter is listed; sysread_nonblock and
        // syswrite_nonblock below have the same form.
        populateMethod(
            method,
            -1,
            "sysread",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "sysread", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject.class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("sysread", method);
        // "stop"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$0$0$stop(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "stop",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "stop", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("stop", method);
        // "sync"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$0$0$sync(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "sync",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "sync", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("sync", method);
        // "connect"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$0$0$connect(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "connect",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "connect", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("connect", method);
        // "sysread_nonblock"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$sysread_nonblock(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            -1,
            "sysread_nonblock",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "sysread_nonblock", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject.class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("sysread_nonblock", method);
        // "syswrite"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$1$0$syswrite(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            1,
            "syswrite",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "syswrite", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject.class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("syswrite", method);
        // "cipher"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$0$0$cipher(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "cipher",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "cipher", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {} // parameter types
            );
        cls.addMethodAtBootTimeOnly("cipher", method);
        // "initialize"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$0$0$initialize(cls, org.jruby.runtime.Visibility.PRIVATE);
        // The only entry registered with PRIVATE visibility, in line with Ruby's rule that
        // initialize runs through object construction rather than direct calls. Its Ruby arguments
        // arrive as one IRubyObject array after the ThreadContext, so any count reaches the same
        // Java method, consistent with arity -1.
        populateMethod(
            method,
            -1,
            "initialize",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "initialize", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject[].class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("initialize", method);
        // "session_reused?"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$0$0$session_reused_p(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "session_reused_p",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "session_reused_p", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {} // parameter types
            );
        // A question mark is legal in a Ruby method name but not in Java, so the Java method is
        // session_reused_p and only the registered name carries the "?".
        cls.addMethodAtBootTimeOnly("session_reused?", method);
        // "accept"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$0$0$accept(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "accept",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "accept", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("accept", method);
        // "syswrite_nonblock"
        method = new org.jruby.ext.openssl.SSLSocket$INVOKER$i$syswrite_nonblock(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            -1,
            "syswrite_nonblock",
            false,
            false,
            org.jruby.ext.openssl.SSLSocket.class, // type
            "syswrite_nonblock", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject.class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("syswrite_nonblock", method);
        // Each record pairs a Java method name with the Ruby name it was registered under, keyed
        // by the implementation class written as a string. The compiler does not check that
        // string, so it must match org.jruby.ext.openssl.SSLSocket exactly. The records mirror the
        // registrations above one to one and in the same order.
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "connect_nonblock", "connect_nonblock");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "cert", "cert");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "npn_protocol", "npn_protocol");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "peer_cert_chain", "peer_cert_chain");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "session", "session");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "state", "state");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "accept_nonblock", "accept_nonblock");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "alpn_protocol", "alpn_protocol");
        // This pair differs (set_sync to sync=), as do set_session and session_reused_p below;
        // every other record repeats the same name twice.
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "set_sync", "sync=");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "pending", "pending");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "ssl_version", "ssl_version");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "peer_cert", "peer_cert");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "context", "context");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "set_session", "session=");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "verify_result", "verify_result");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "io", "io");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "sysread", "sysread");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "stop", "stop");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "sync", "sync");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "connect", "connect");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "sysread_nonblock", "sysread_nonblock");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "syswrite", "syswrite");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "cipher", "cipher");
        // initialize gets a record just like the public methods; visibility is not among the
        // values passed here.
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "initialize", "initialize");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "session_reused_p", "session_reused?");
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "accept", "accept");
        // Last record; a method added above needs a matching record here with the same Java and
        // Ruby names.
        ruby.addBoundMethod("org.jruby.ext.openssl.SSLSocket", "syswrite_nonblock", "syswrite_nonblock");
    }
}
