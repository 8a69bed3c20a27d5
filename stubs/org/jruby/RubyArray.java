// Stand-in for the JRuby host: an Array.
package org.jruby;

import java.util.ArrayList;
import java.util.List;
import org.jruby.runtime.builtin.IRubyObject;

public final class RubyArray extends RubyObject {
    private final List<IRubyObject> values;

    RubyArray(Ruby runtime, RubyClass metaClass, List<? extends IRubyObject> values) {
        super(runtime, metaClass);
        this.values = new ArrayList<>(values);
    }

    public List<IRubyObject> getList() { return values; }
    public int size() { return values.size(); }
    public IRubyObject eltInternal(int index) { return values.get(index); }

    @Override public String toString() { return values.toString(); }
}
