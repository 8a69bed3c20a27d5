// Stand-in for the JRuby host: a class, with a superclass and an allocator; new allocates and calls initialize.
package org.jruby;

import org.jruby.runtime.Block;
import org.jruby.runtime.ObjectAllocator;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.builtin.IRubyObject;

public class RubyClass extends RubyModule {
    private final RubyClass superClass;
    private final ObjectAllocator allocator;

    public RubyClass(Ruby runtime, String name, RubyModule parent, RubyClass superClass, ObjectAllocator allocator) {
        super(runtime, name, parent);
        this.superClass = superClass;
        this.allocator = allocator != null || superClass == null ? allocator : superClass.allocator;
    }

    @Override
    protected RubyModule getSuperModule() { return superClass; }

    @Override
    protected RubyClass singletonSuperClass() { return superClass == null ? runtime.getClassClass() : superClass.getSingletonClass(); }

    public IRubyObject allocate() { return allocator.allocate(runtime, this); }

    public IRubyObject newInstance(ThreadContext context, IRubyObject[] args, Block block) {
        IRubyObject object = allocate();
        searchMethod("initialize").call(context, object, "initialize", args, block);
        return object;
    }
}
