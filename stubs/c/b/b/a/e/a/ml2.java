// Stand-in for the Google Mobile Ads client singleton: j.f answers a flag's value.
package c.b.b.a.e.a;

public class ml2 {
    public static final ml2 j = new ml2();

    public final Flags f = new Flags();

    public static class Flags {
        public <T> T a(b0<T> flag) {
            return flag.value;
        }
    }
}
