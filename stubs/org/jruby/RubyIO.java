// Stand-in for the JRuby host: an IO over a socket channel.
package org.jruby;

import java.nio.channels.SocketChannel;

public final class RubyIO extends RubyObject {
    private final SocketChannel channel;
    private boolean sync;

    public RubyIO(Ruby runtime, SocketChannel channel) {
        super(runtime, runtime.getClass("IO"));
        this.channel = channel;
    }

    public SocketChannel getChannel() { return channel; }
    public boolean isSync() { return sync; }
    public void setSync(boolean sync) { this.sync = sync; }
}
