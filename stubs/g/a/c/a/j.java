// Stand-in for the Flutter engine's method call under its shrunk name: a(key) gives an argument,
// c(key) tells whether the call has it. io.flutter.plugin.common.MethodCall extends it.
package g.a.c.a;

public abstract class j {
    public abstract <T> T a(String key);

    public abstract boolean c(String key);
}
