// Stand-in for the JRuby host: a method in a module's method table.
package org.jruby.internal.runtime.methods;

import org.jruby.RubyModule;
import org.jruby.runtime.Block;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.Visibility;
import org.jruby.runtime.builtin.IRubyObject;

public abstract class DynamicMethod {
    protected final RubyModule implementationClass;
    protected final Visibility visibility;

    protected DynamicMethod(RubyModule implementationClass, Visibility visibility) {
        this.implementationClass = implementationClass;
        this.visibility = visibility;
    }

    /**
     * Unlike JRuby's call, this takes no RubyModule argument for the class the method was found
     * through.
     */
    public abstract IRubyObject call(ThreadContext context, IRubyObject self, String name, IRubyObject[] args, Block block);
}
