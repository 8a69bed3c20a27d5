package org.jruby.ext.openssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.CompletableFuture;
import org.jruby.RubyHash;
import org.jruby.RubyIO;
import org.jruby.exceptions.RaiseException;
import org.jruby.runtime.builtin.IRubyObject;
import org.junit.After;
import org.junit.Test;

public class SSLSocketTest extends RubyTest {
    /**
     * JUnit makes a new instance per test, so each test starts with fresh contexts and a fresh
     * listener.
     */
    private final IRubyObject serverContext = call(type("OpenSSL::SSL::SSLContext"), "new");
    private final IRubyObject clientContext = call(type("OpenSSL::SSL::SSLContext"), "new");
    /**
     * Filled in the constructor as {exception: false}, which makes the *_nonblock calls return a
     * symbol instead of raising.
     */
    private final IRubyObject noException = runtime.newHash();
    private final ServerSocketChannel listener;

    public SSLSocketTest() throws Exception {
        // Port 0 picks a free loopback port for each instance.
        listener = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
        call(serverContext, "cert=", cert("leaf.pem"));
        call(serverContext, "key=", key("leaf.pem"));
        IRubyObject store = call(type("OpenSSL::X509::Store"), "new");
        call(store, "add_cert", cert("ca.pem"));
        call(clientContext, "cert_store=", store);
        // The client's store holds only ca.pem, so the leaf.pem server certificate must chain to
        // it.
        call(clientContext, "verify_mode=", type("OpenSSL::SSL").getConstant("VERIFY_PEER"));
        ((RubyHash) noException).fastASet(runtime.newSymbol("exception"), runtime.getFalse());
    }

    /** A server and a client socket over a loopback connection, not yet shaken hands. */
    private IRubyObject[] sockets() throws Exception {
        // The blocking connect finishes through the listener's backlog, so the accept below
        // returns this same connection: index 0 is the server, 1 the client.
        SocketChannel client = SocketChannel.open(listener.getLocalAddress());
        IRubyObject socketClass = type("OpenSSL::SSL::SSLSocket");
        return new IRubyObject[] { call(socketClass, "new", new RubyIO(runtime, listener.accept()), serverContext),
            call(socketClass, "new", new RubyIO(runtime, client), clientContext) };
    }

    @After
    public void close() throws Exception { listener.close(); }

    private IRubyObject[] connected(IRubyObject session) throws Exception {
        IRubyObject[] pair = sockets();
        // A session must be set before connect for the handshake to offer resumption.
        if (session != null) call(pair[1], "session=", session);
        // Both handshake sides block on each other, so the server side runs on another thread; one
        // thread would deadlock.
        CompletableFuture<IRubyObject> server = CompletableFuture.supplyAsync(() -> call(pair[0], "accept"));
        assertEquals(pair[1], call(pair[1], "connect"));
        // Waits for the server handshake and rethrows its failure wrapped in ExecutionException.
        server.get();
        return pair;
    }

    @Test
    public void newTakesAnIoAndAnOptionalContext() throws Exception {
        IRubyObject socketClass = type("OpenSSL::SSL::SSLSocket"), io = new RubyIO(runtime, SocketChannel.open(listener.getLocalAddress()));
        assertTrue(type("OpenSSL::SSL::SSLContext").isInstance(call(call(socketClass, "new", io), "context")));
        raises("ArgumentError", () -> call(socketClass, "new"));
    }

    @Test(timeout = 20000)
    public void handshakeAndDataBothWays() throws Exception {
        IRubyObject[] pair = connected(null);
        // Compared exactly, trailing space included.
        assertEquals("SSLOK ", call(pair[1], "state").toString());
        assertEquals(num(5), call(pair[1], "syswrite", str("hello")));
        assertEquals("hello", call(pair[0], "sysread", num(100)).toString());
        call(pair[0], "syswrite", str("world"));
        assertEquals("wor", call(pair[1], "sysread", num(3)).toString());
        // Five bytes were sent and three read, leaving 5 - 3 = 2 pending.
        assertEquals(num(2), call(pair[1], "pending"));
        assertEquals("/CN=localhost", call(call(call(pair[1], "peer_cert"), "subject"), "to_s").toString());
        assertEquals(num(X509.Store.OK), call(pair[1], "verify_result"));
        assertTrue(call(pair[1], "ssl_version").toString().startsWith("TLSv1."));
        assertEquals(call(pair[0], "cipher").toString(), call(pair[1], "cipher").toString());
        // After stop the server channel is deregistered and writes raise, but the client can still
        // read what was already sent.
        call(pair[0], "stop");
        assertFalse(((RubyIO) call(pair[0], "io")).getChannel().isRegistered());
        raises("OpenSSL::SSL::SSLError", () -> call(pair[0], "syswrite", str("late")));
        assertEquals("ld", call(pair[1], "sysread", num(10)).toString());
        raises("EOFError", () -> call(pair[1], "sysread", num(10)));
    }

    @Test
    public void verifyPeerRefusesAnUnknownServer() throws Exception {
        // An empty store means the server certificate cannot be verified.
        call(clientContext, "cert_store=", call(type("OpenSSL::X509::Store"), "new"));
        IRubyObject[] pair = sockets();
        // The server's accept fails too once the client aborts; that failure is dropped so only
        // the client's error is checked.
        CompletableFuture.runAsync(() -> call(pair[0], "accept")).exceptionally(e -> null);
        raises("OpenSSL::SSL::SSLError", () -> call(pair[1], "connect"));
    }

    /** A VERIFY_PEER server that trusts the CA, and a client with the cert and key in the file named. */
    private void clientCert(String name) {
        call(clientContext, "cert=", cert(name));
        call(clientContext, "key=", key(name));
        // The server shares the client's store, which holds ca.pem.
        call(serverContext, "cert_store=", call(clientContext, "cert_store"));
        call(serverContext, "verify_mode=", type("OpenSSL::SSL").getConstant("VERIFY_PEER"));
    }

    @Test
    public void verifyPeerServerChecksTheClientCert() throws Exception {
        clientCert("leaf.pem");
        assertEquals("/CN=localhost", call(call(call(connected(null)[0], "peer_cert"), "subject"), "to_s").toString());
    }

    @Test
    public void verifyPeerServerRefusesAnUnknownClient() throws Exception {
        // Relies on other.pem not chaining to ca.pem.
        clientCert("other.pem");
        IRubyObject[] pair = sockets();
        CompletableFuture.runAsync(() -> call(pair[1], "connect")).exceptionally(e -> null);
        raises("OpenSSL::SSL::SSLError", () -> call(pair[0], "accept"));
    }

    @Test
    public void nonblockingForms() throws Exception {
        IRubyObject[] pair = sockets();
        // The client has not started its handshake yet, so the server has nothing to read.
        assertEquals(runtime.newSymbol("wait_readable"), call(pair[0], "accept_nonblock", noException));
        try {
            // Without the option hash the same condition raises, and the error is also an
            // IO::WaitReadable.
            call(pair[0], "accept_nonblock");
            fail("expected SSLErrorWaitReadable");
        } catch (RaiseException e) {
            assertEquals("OpenSSL::SSL::SSLErrorWaitReadable", e.getException().getMetaClass().getName());
            assertTrue(type("IO::WaitReadable").isInstance(e.getException()));
        }
        IRubyObject result = call(pair[1], "connect_nonblock", noException);
        // One thread drives both sides in turn; 1000 rounds of 2 ms bound the wait to about two
        // seconds.
        for (int i = 0; i < 1000 && result != pair[1]; i++) {
            call(pair[0], "accept_nonblock", noException);
            Thread.sleep(2);
            result = call(pair[1], "connect_nonblock", noException);
        }
        // Once the client returns itself, the server is pumped until accept_nonblock returns the
        // server socket.
        assertEquals(pair[1], result);
        while (call(pair[0], "accept_nonblock", noException) != pair[0]) Thread.sleep(2);
        // Nothing has been sent yet, so the read must wait.
        assertEquals(runtime.newSymbol("wait_readable"), call(pair[0], "sysread_nonblock", num(10), noException));
        call(pair[1], "syswrite_nonblock", str("ping"), noException);
        // The data may not have arrived yet; reads repeat while a symbol comes back.
        IRubyObject read = call(pair[0], "sysread_nonblock", num(10), noException);
        while (!(read instanceof org.jruby.RubyString)) read = call(pair[0], "sysread_nonblock", num(10), noException);
        assertEquals("ping", read.toString());
    }

    @Test
    public void alpnAndSessionReuse() throws Exception {
        call(serverContext, "alpn_protocols=", runtime.newArray(str("h2"), str("http/1.1")));
        call(clientContext, "alpn_protocols=", runtime.newArray(str("http/1.1"), str("h2")));
        IRubyObject[] first = connected(null);
        // The client lists http/1.1 first, but h2 is chosen, so the server's order decides.
        assertEquals("h2", call(first[1], "alpn_protocol").toString());
        assertTrue(call(first[1], "npn_protocol").isNil());
        // With TLS 1.3 the session ticket comes after the handshake; a client read processes it
        // before the session is taken.
        call(first[0], "syswrite", str("x"));
        call(first[1], "sysread", num(1));
        IRubyObject[] second = connected(call(first[1], "session"));
        assertTrue(call(second[1], "session_reused?").isTrue());
        // The first connection was a full handshake; reuse shows only on the second.
        assertFalse(call(first[1], "session_reused?").isTrue());
    }
}
