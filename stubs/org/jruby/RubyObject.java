// Stand-in for the JRuby host: a Ruby object with a class and a runtime; calls find methods through its class.
package org.jruby;

import org.jruby.internal.runtime.methods.DynamicMethod;
import org.jruby.runtime.Block;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.builtin.IRubyObject;

public class RubyObject implements IRubyObject {
    protected final Ruby runtime;
    protected RubyClass metaClass;

    public RubyObject(Ruby runtime, RubyClass metaClass) {
        this.runtime = runtime;
        this.metaClass = metaClass;
    }

    public Ruby getRuntime() { return runtime; }

    public RubyClass getMetaClass() { return metaClass; }

    protected RubyModule dispatchClass() { return getMetaClass(); }

    public IRubyObject callMethod(ThreadContext context, String name, IRubyObject... args) {
        DynamicMethod method = dispatchClass().searchMethod(name);
        if (method == null) throw runtime.newNameError("undefined method `" + name + "' for " + getMetaClass().getName());
        return method.call(context, this, name, args, Block.NULL_BLOCK);
    }
}
