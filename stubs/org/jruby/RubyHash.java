// Stand-in for the JRuby host: a Hash, keeping insertion order.
package org.jruby;

import java.util.LinkedHashMap;
import java.util.Map;
import org.jruby.runtime.builtin.IRubyObject;

public final class RubyHash extends RubyObject {
    private final Map<IRubyObject, IRubyObject> entries = new LinkedHashMap<>();

    RubyHash(Ruby runtime, RubyClass metaClass) { super(runtime, metaClass); }

    public void fastASet(IRubyObject key, IRubyObject value) { entries.put(key, value); }
    public IRubyObject fastARef(IRubyObject key) { return entries.get(key); }
}
