// Stand-in for the JRuby host: what every Ruby value answers.
package org.jruby.runtime.builtin;

import org.jruby.Ruby;
import org.jruby.RubyClass;
import org.jruby.runtime.ThreadContext;

public interface IRubyObject {
    Ruby getRuntime();
    RubyClass getMetaClass();
    IRubyObject callMethod(ThreadContext context, String name, IRubyObject... args);
    default boolean isNil() { return false; }
    default boolean isTrue() { return true; }
    /**
     * Here any value gives its toString; JRuby raises TypeError for a non-string.
     */
    default String asJavaString() { return toString(); }
}
