// Stand-in for the JRuby host: marks a Java method as a Ruby method.
package org.jruby.anno;

import java.lang.annotation.*;
import org.jruby.runtime.Visibility;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface JRubyMethod {
    String[] name() default {};
    boolean meta() default false;
    Visibility visibility() default Visibility.PUBLIC;
}
