/*
 * Runs TLS over a Ruby IO's socket channel through a JDK SSLEngine, switches the channel to
 * non-blocking mode and does all waiting itself on a Selector. connect and accept call start,
 * which creates the engine and buffers, then loop on progress until the engine reports no
 * handshake work. Reads and writes pass through three buffers: netIn holds ciphertext read but not
 * unwrapped, netOut holds ciphertext wrapped but not written, and appIn holds plaintext not yet
 * returned. Blocking calls wait on the selector, while non-blocking ones return a wait symbol or
 * raise a wait error.
 */
package org.jruby.ext.openssl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import org.jruby.Ruby;
import org.jruby.RubyClass;
import org.jruby.RubyHash;
import org.jruby.RubyIO;
import org.jruby.RubyInteger;
import org.jruby.RubyObject;
import org.jruby.RubyString;
import org.jruby.exceptions.RaiseException;
import org.jruby.anno.JRubyMethod;
import org.jruby.runtime.Block;
import org.jruby.runtime.Visibility;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.builtin.IRubyObject;

/** OpenSSL::SSL::SSLSocket: TLS through the JDK's SSLEngine over the IO's channel, which stays non-blocking. */
public class SSLSocket extends RubyObject {
    /**
     * waitFor and waitResult compare with ==, so only these exact constants work; their text also
     * builds the wait_readable and wait_writable symbols.
     */
    private static final String READABLE = "readable", WRITABLE = "writable";
    private RubyIO io;
    private SSLContext context;
    /**
     * This is null until the first connect or accept, and because start returns early once it is
     * set, the first call fixes the client or server role.
     */
    private SSLEngine engine;
    /**
     * session= sets this, and session_reused? compares against it.
     */
    private SSLContext.Session resume;
    /**
     * Between calls all three buffers stay in write mode, with position marking the end of valid
     * bytes; each reader flips one, then compacts it back.
     */
    private ByteBuffer netIn, netOut, appIn;
    /**
     * progress sets handshakeDone; inboundClosed is set when the engine reports CLOSED on unwrap
     * or when the channel reads end of stream.
     */
    private boolean handshakeDone, inboundClosed;
    /**
     * waitFor opens the selector lazily, and stop closes it.
     */
    private Selector selector;

    public SSLSocket(Ruby runtime, RubyClass type) { super(runtime, type); }

    private RaiseException newSSLError(String name, String message) {
        return OpenSSL.newError(getRuntime(), "SSL::" + name, message);
    }

    @JRubyMethod(visibility = Visibility.PRIVATE)
    public IRubyObject initialize(ThreadContext context, IRubyObject[] args) {
        if (args.length < 1 || args.length > 2) throw context.runtime.newArgumentError("wrong number of arguments (given " + args.length + ", expected 1..2)");
        io = (RubyIO) args[0];
        // Without a context argument, a new SSLContext is made through Ruby's new, so no
        // certificate is offered and peers are not verified.
        this.context = (SSLContext) (args.length > 1 ? args[1] : OpenSSL.getClass(context.runtime, "SSL::SSLContext").newInstance(context, new IRubyObject[0], Block.NULL_BLOCK));
        try {
            // Non-blocking mode makes each channel read and write return at once; waitFor does any
            // blocking, which lets the nonblock variants report instead of block.
            io.getChannel().configureBlocking(false);
        } catch (IOException e) {
            throw newSSLError("SSLError", e.getMessage());
        }
        return this;
    }

    private SocketChannel channel() { return io.getChannel(); }

    /** Waits until the channel is ready in the direction named. */
    private void waitFor(String direction) throws IOException {
        if (selector == null) selector = Selector.open();
        // Registering again with the same selector updates the interest set, so each call waits
        // only for the direction named.
        channel().register(selector, direction == READABLE ? SelectionKey.OP_READ : SelectionKey.OP_WRITE);
        selector.select();
        // Clearing the selected keys lets the next select report readiness afresh.
        selector.selectedKeys().clear();
    }

    private void start(boolean client) throws Exception {
        if (engine != null) return;
        InetSocketAddress peer = (InetSocketAddress) channel().getRemoteAddress();
        // A client engine gets the peer's host and port, which the JDK can use when looking for a
        // session to resume.
        engine = client ? context.jdkContext().createSSLEngine(peer.getHostString(), peer.getPort()) : context.jdkContext().createSSLEngine();
        engine.setUseClientMode(client);
        SSLParameters params = engine.getSSLParameters();
        if (context.alpn() != null) params.setApplicationProtocols(context.alpn());
        // A server only asks for a client certificate, so a client that sends none still passes
        // the handshake.
        params.setWantClientAuth(!client && context.verifyPeer());
        engine.setSSLParameters(params);
        SSLSession session = engine.getSession();
        // The buffers start at the session's sizes and are grown later when the engine reports an
        // overflow.
        netIn = ByteBuffer.allocate(session.getPacketBufferSize());
        netOut = ByteBuffer.allocate(session.getPacketBufferSize());
        appIn = ByteBuffer.allocate(session.getApplicationBufferSize());
        // beginHandshake does no I/O; progress does that.
        engine.beginHandshake();
    }

    /** Writes what it can of the encrypted bytes waiting; true when none are left. */
    private boolean flush() throws IOException {
        // For example, with 100 bytes waiting and 60 written, the other 40 move to the front and
        // the method returns false.
        netOut.flip();
        channel().write(netOut);
        boolean done = !netOut.hasRemaining();
        netOut.compact();
        return done;
    }

    private void wrap(ByteBuffer data) throws IOException {
        do {
            // An empty source still runs once through the do-while, which lets handshake and close
            // messages be produced; for a large write the whole input is wrapped into netOut
            // before any of it is sent.
            SSLEngineResult.Status status = engine.wrap(data, netOut).getStatus();
            // On overflow, netOut grows by one packet size and the loop retries the wrap.
            if (status == SSLEngineResult.Status.BUFFER_OVERFLOW) netOut = grow(netOut, engine.getSession().getPacketBufferSize());
            if (status == SSLEngineResult.Status.CLOSED && data.hasRemaining()) throw new javax.net.ssl.SSLException("SSL connection is closed");
        } while (data.hasRemaining());
    }

    private static ByteBuffer grow(ByteBuffer buffer, int more) {
        // The input buffer must be in write mode; it is flipped, then copied, so the new buffer
        // holds the same bytes and is again in write mode.
        return ByteBuffer.allocate(buffer.capacity() + more).put(buffer.flip());
    }

    /** Decrypts what it can of the bytes read; false when it needs more from the channel. */
    private boolean unwrap() throws IOException {
        netIn.flip();
        SSLEngineResult result = engine.unwrap(netIn, appIn);
        netIn.compact();
        switch (result.getStatus()) {
            // Returning true after growing appIn makes the caller try unwrap again.
            case BUFFER_OVERFLOW: appIn = grow(appIn, engine.getSession().getApplicationBufferSize()); return true;
            // An underflow means netIn holds an incomplete record, so the caller must read more
            // from the channel.
            case BUFFER_UNDERFLOW: return false;
            case CLOSED: inboundClosed = true; return true;
            // This is true only when bytes moved either way, so callers do not spin on a call that
            // changed nothing.
            default: return result.bytesConsumed() > 0 || result.bytesProduced() > 0;
        }
    }

    /** Reads from the channel without blocking; false when nothing was there. */
    private boolean fill() throws IOException {
        // A full netIn is grown first; otherwise read would return 0, which looks like nothing
        // arrived, and the record could never complete.
        if (!netIn.hasRemaining()) netIn = grow(netIn, engine.getSession().getPacketBufferSize());
        int read = channel().read(netIn);
        // End of stream (-1) still returns true; the inboundClosed flag it sets is what progress
        // and read then check.
        if (read < 0) inboundClosed = true;
        return read != 0;
    }

    /** Drives the handshake, and any later handshake message, without blocking: null when done, else what it waits on. */
    private String progress() throws IOException {
        while (true) {
            // Ciphertext still waiting is sent first, so later records cannot overtake it.
            if (!flush()) return WRITABLE;
            HandshakeStatus status = engine.getHandshakeStatus();
            if (status == HandshakeStatus.NEED_TASK) {
                // Delegated tasks run on the calling thread until the engine has none left.
                for (Runnable task = engine.getDelegatedTask(); task != null; task = engine.getDelegatedTask()) task.run();
            } else if (status == HandshakeStatus.NEED_WRAP) {
                // The source is empty because handshake wraps produce only the engine's own
                // messages.
                wrap(ByteBuffer.allocate(0));
            } else if (status == HandshakeStatus.NEED_UNWRAP || status == HandshakeStatus.NEED_UNWRAP_AGAIN) {
                // Without this check, a closed peer would leave the loop returning READABLE, and
                // blocking callers would spin.
                if (inboundClosed) throw new javax.net.ssl.SSLException("connection closed during the handshake");
                // Bytes already buffered are unwrapped first; only when that makes no progress is
                // the channel read, and if that also yields nothing, the caller must wait.
                if (!unwrap() && !fill()) return READABLE;
            } else {
                // Any other status, NOT_HANDSHAKING or FINISHED, ends the handshake work.
                handshakeDone = true;
                return null;
            }
        }
    }

    private IRubyObject handshake(IRubyObject opts, boolean client, boolean block) {
        try {
            start(client);
            for (String wait = progress(); wait != null; wait = progress()) {
                // A nonblock call returns here mid-handshake; the next call resumes, because start
                // returns early and the engine keeps its state.
                if (!block) return waitResult(opts, wait);
                waitFor(wait);
            }
            return this;
        } catch (RaiseException e) {
            // Ruby exceptions, such as the wait errors from waitResult, pass through unchanged.
            throw e;
        } catch (Exception e) {
            // Everything else, including a CertificateException thrown by the trust manager,
            // becomes SSLError with "connect failed:" or "accept failed:".
            throw newSSLError("SSLError", (client ? "connect" : "accept") + " failed: " + e.getMessage());
        }
    }

    /** :wait_readable or :wait_writable under exception: false, else SSLErrorWaitReadable or SSLErrorWaitWritable. */
    private IRubyObject waitResult(IRubyObject opts, String wait) {
        // Only an exception: option holding Ruby false selects the symbol; nil, a missing key or
        // no opts at all raises instead.
        if (opts instanceof RubyHash && getRuntime().getFalse() == ((RubyHash) opts).fastARef(getRuntime().newSymbol("exception"))) {
            return getRuntime().newSymbol("wait_" + wait);
        }
        throw newSSLError(wait == READABLE ? "SSLErrorWaitReadable" : "SSLErrorWaitWritable", (wait == READABLE ? "read" : "write") + " would block");
    }

    @JRubyMethod
    public IRubyObject connect(ThreadContext context) { return handshake(null, true, true); }
    @JRubyMethod
    public IRubyObject connect_nonblock(ThreadContext context) { return handshake(null, true, false); }
    @JRubyMethod
    public IRubyObject connect_nonblock(ThreadContext context, IRubyObject opts) { return handshake(opts, true, false); }
    @JRubyMethod
    public IRubyObject accept(ThreadContext context) { return handshake(null, false, true); }
    @JRubyMethod
    public IRubyObject accept_nonblock(ThreadContext context) { return handshake(null, false, false); }
    @JRubyMethod
    public IRubyObject accept_nonblock(ThreadContext context, IRubyObject opts) { return handshake(opts, false, false); }

    private SSLEngine requireHandshake() {
        // The engine is returned so callers such as ssl_version can read its session.
        if (!handshakeDone) throw newSSLError("SSLError", "SSL session is not started yet");
        return engine;
    }

    private IRubyObject read(IRubyObject length, IRubyObject buffer, IRubyObject opts, boolean block) {
        requireHandshake();
        // The Ruby length is truncated to an int.
        int len = (int) ((RubyInteger) length).getLongValue();
        try {
            // The loop runs only while no plaintext is buffered, so data already in appIn is
            // returned at once, and a length of 0 returns an empty string.
            while (appIn.position() == 0 && len > 0) {
                // EOF is raised only once appIn is empty, so plaintext that arrived before the
                // close is still returned first.
                if (inboundClosed) throw getRuntime().newEOFError("End of file reached");
                String wait = progress();
                // Once no handshake work remains, buffered ciphertext is decrypted first, then the
                // channel is read; only when both fail does the call wait for readable.
                if (wait == null) wait = unwrap() ? null : fill() ? null : READABLE;
                if (wait == null) continue;
                if (!block) return waitResult(opts, wait);
                waitFor(wait);
            }
        } catch (IOException e) {
            throw newSSLError("SSLError", "read failed: " + e.getMessage());
        }
        // At most len bytes are returned; for example, if appIn holds 300 and len is 100, 200 stay
        // for the next read and show in pending.
        byte[] data = new byte[Math.min(len, appIn.position())];
        appIn.flip().get(data);
        appIn.compact();
        if (buffer == null || buffer.isNil()) return getRuntime().newString(data);
        ((RubyString) buffer).setValue(data);
        return buffer;
    }

    @JRubyMethod
    public IRubyObject sysread(ThreadContext context, IRubyObject length) { return read(length, null, null, true); }
    @JRubyMethod
    public IRubyObject sysread(ThreadContext context, IRubyObject length, IRubyObject buffer) { return read(length, buffer, null, true); }
    @JRubyMethod
    public IRubyObject sysread_nonblock(ThreadContext context, IRubyObject length) { return read(length, null, null, false); }

    @JRubyMethod
    public IRubyObject sysread_nonblock(ThreadContext context, IRubyObject length, IRubyObject bufferOrOpts) {
        // A Hash as the second argument is taken as options; anything else is taken as the buffer.
        return bufferOrOpts instanceof RubyHash ? read(length, null, bufferOrOpts, false) : read(length, bufferOrOpts, null, false);
    }

    @JRubyMethod
    public IRubyObject sysread_nonblock(ThreadContext context, IRubyObject length, IRubyObject buffer, IRubyObject opts) {
        return read(length, buffer, opts, false);
    }

    private IRubyObject write(IRubyObject data, IRubyObject opts, boolean block) {
        requireHandshake();
        byte[] bytes = ((RubyString) data).getBytes();
        try {
            // Leftover ciphertext from an earlier call must go out first, to keep order; a
            // nonblock call returns before wrapping, so none of this call's bytes are consumed.
            if (!flush()) {
                if (!block) return waitResult(opts, WRITABLE);
                while (!flush()) waitFor(WRITABLE);
            }
            // Once wrapped, every byte counts as written even if a nonblock call leaves ciphertext
            // in netOut; a later write, a read's progress or stop sends it.
            wrap(ByteBuffer.wrap(bytes));
            while (!flush() && block) waitFor(WRITABLE);
        } catch (IOException e) {
            throw newSSLError("SSLError", "write failed: " + e.getMessage());
        }
        return getRuntime().newFixnum(bytes.length);
    }

    @JRubyMethod
    public IRubyObject syswrite(ThreadContext context, IRubyObject data) { return write(data, null, true); }
    @JRubyMethod
    public IRubyObject syswrite_nonblock(ThreadContext context, IRubyObject data) { return write(data, null, false); }
    @JRubyMethod
    public IRubyObject syswrite_nonblock(ThreadContext context, IRubyObject data, IRubyObject opts) { return write(data, opts, false); }

    @JRubyMethod
    public IRubyObject stop(ThreadContext context) {
        // If no handshake ever began, there is nothing to close; the IO itself is never closed
        // here.
        if (engine == null) return context.nil;
        try {
            engine.closeOutbound();
            while (!engine.isOutboundDone()) wrap(ByteBuffer.allocate(0));
            while (!flush()) waitFor(WRITABLE);
            if (selector != null) selector.close();
            // After the reset, a later waitFor opens a new selector.
            selector = null;
        } catch (IOException e) {
            throw newSSLError("SSLError", "stop failed: " + e.getMessage());
        }
        return context.nil;
    }

    @JRubyMethod
    public RubyIO io() { return io; }

    @JRubyMethod
    public SSLContext context() { return context; }

    @JRubyMethod
    public IRubyObject sync(ThreadContext context) { return context.runtime.newBoolean(io.isSync()); }

    @JRubyMethod(name = "sync=")
    public IRubyObject set_sync(ThreadContext context, IRubyObject value) {
        io.setSync(value.isTrue());
        return value;
    }

    @JRubyMethod
    public IRubyObject cert(ThreadContext context) { return this.context.cert; }

    private Certificate[] peerChain() {
        try {
            // The chain is null before the handshake or when the peer sent no certificate, for
            // example a client that was never asked; the getters below then give nil.
            return handshakeDone ? engine.getSession().getPeerCertificates() : null;
        } catch (SSLPeerUnverifiedException e) {
            return null;
        }
    }

    @JRubyMethod
    public IRubyObject peer_cert(ThreadContext context) {
        Certificate[] chain = peerChain();
        // The first element of the chain is the peer's own certificate.
        return chain == null ? context.nil : X509.Certificate.newCertificate(context.runtime, (java.security.cert.X509Certificate) chain[0]);
    }

    @JRubyMethod
    public IRubyObject peer_cert_chain(ThreadContext context) {
        Certificate[] chain = peerChain();
        if (chain == null) return context.nil;
        List<IRubyObject> certs = new ArrayList<>();
        for (Certificate cert : chain) certs.add(X509.Certificate.newCertificate(context.runtime, (java.security.cert.X509Certificate) cert));
        return context.runtime.newArray(certs);
    }

    @JRubyMethod
    public IRubyObject verify_result(ThreadContext context) {
        Certificate[] chain = peerChain();
        // The chain is checked again against the current cert_store, so a store changed after the
        // handshake can change this result.
        return context.runtime.newFixnum(chain == null ? X509.Store.OK : this.context.verify(chain));
    }

    @JRubyMethod
    public IRubyObject cipher() {
        if (!handshakeDone) return getRuntime().getNil();
        String suite = engine.getSession().getCipherSuite();
        // The key size is the first three-digit group between underscores: TLS_AES_128_GCM_SHA256
        // gives 128, while TLS_CHACHA20_POLY1305_SHA256 has none and gives 256.
        Matcher bits = Pattern.compile("_(\\d{3})_").matcher(suite);
        IRubyObject size = getRuntime().newFixnum(bits.find() ? Integer.parseInt(bits.group(1)) : 256);
        // The result is suite name, protocol, then the same size twice.
        return getRuntime().newArray(getRuntime().newString(suite), getRuntime().newString(engine.getSession().getProtocol()), size, size);
    }

    @JRubyMethod
    public IRubyObject ssl_version(ThreadContext context) { return context.runtime.newString(requireHandshake().getSession().getProtocol()); }

    @JRubyMethod
    public IRubyObject state() { return getRuntime().newString(handshakeDone ? "SSLOK " : "PINIT "); }

    /**
     * This counts decrypted bytes not yet read by Ruby, and is 0 before start.
     */
    @JRubyMethod
    public IRubyObject pending() { return getRuntime().newFixnum(appIn == null ? 0 : appIn.position()); }

    @JRubyMethod
    public IRubyObject alpn_protocol(ThreadContext context) {
        String protocol = handshakeDone ? engine.getApplicationProtocol() : null;
        // Both null and an empty string from the engine map to nil.
        return protocol == null || protocol.isEmpty() ? context.nil : context.runtime.newString(protocol);
    }

    @JRubyMethod
    public IRubyObject npn_protocol() { return getRuntime().getNil(); }

    @JRubyMethod
    public IRubyObject session(ThreadContext context) {
        if (!handshakeDone) return context.nil;
        // Each call wraps the engine's live session in a new Session object.
        SSLContext.Session session = new SSLContext.Session(context.runtime, OpenSSL.getClass(context.runtime, "SSL::Session"));
        session.session = engine.getSession();
        return session;
    }

    @JRubyMethod(name = "session=")
    public IRubyObject set_session(ThreadContext context, IRubyObject session) {
        // The value is cast, so anything other than an SSL::Session raises.
        resume = (SSLContext.Session) session;
        return session;
    }

    @JRubyMethod(name = "session_reused?")
    public IRubyObject session_reused_p() {
        // a resumed session keeps the creation time of the one it resumes (TLS 1.3 gives it a new id)
        return getRuntime().newBoolean(handshakeDone && resume != null && resume.session.getCreationTime() == engine.getSession().getCreationTime());
    }
}
