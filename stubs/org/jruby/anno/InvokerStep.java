// Stand-in for the JRuby host: the build step that writes the invoker classes that the populators construct.
// Usage: java InvokerStep.java <main source root> <output root>. A populator whose class has no source yet is passed over.
package org.jruby.anno;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class InvokerStep {
    private static final Pattern INVOKER = Pattern.compile("(\\w+(?:\\$\\w+)*?)\\$INVOKER\\$([si])\\$(?:\\d+\\$\\d+\\$)?(\\w+)");

    public static void main(String[] args) throws IOException {
        Path sources = Path.of(args[0]), out = Path.of(args[1]);
        try (Stream<Path> populators = Files.list(sources.resolve("org/jruby/gen"))) {
            for (Path populator : (Iterable<Path>) populators::iterator) {
                String[] parts = populator.getFileName().toString().split("\\$");
                int top = 0;
                while (Character.isLowerCase(parts[top].charAt(0))) top++;
                String pkg = String.join(".", java.util.Arrays.copyOf(parts, top));
                Path dir = sources.resolve(pkg.replace('.', '/'));
                if (!Files.exists(dir.resolve(parts[top] + ".java"))) continue;
                Matcher m = INVOKER.matcher(Files.readString(populator));
                while (m.find()) write(out.resolve(pkg.replace('.', '/')), pkg, m.group(), m.group(1), m.group(2), m.group(3));
            }
        }
    }

    private static void write(Path dir, String pkg, String name, String target, String kind, String method) throws IOException {
        Files.createDirectories(dir);
        // The written invoker holds only a constructor that passes the target class, the method
        // name and whether it is static, unlike JRuby's generated invokers, which override call to
        // invoke the Java method directly.
        Files.writeString(dir.resolve(name + ".java"), "package " + pkg + ";\n\n"
            + "public class " + name + " extends org.jruby.internal.runtime.methods.JavaMethod {\n"
            + "    public " + name + "(org.jruby.RubyModule module, org.jruby.runtime.Visibility visibility) {\n"
            + "        super(module, visibility, " + target.replace('$', '.') + ".class, \"" + method + "\", " + kind.equals("s") + ");\n"
            + "    }\n}\n");
    }
}
