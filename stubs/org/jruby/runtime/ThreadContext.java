// Stand-in for the JRuby host: the per-call context (runtime and nil).
package org.jruby.runtime;

import org.jruby.Ruby;
import org.jruby.runtime.builtin.IRubyObject;

public final class ThreadContext {
    public final Ruby runtime;
    public final IRubyObject nil;

    public ThreadContext(Ruby runtime) { this.runtime = runtime; this.nil = runtime.getNil(); }
}
