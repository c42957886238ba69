// Stand-in for a Google Mobile Ads feature flag: a named flag with its value.
package c.b.b.a.e.a;

public class b0<T> {
    final T value;

    b0(T value) {
        this.value = value;
    }
}
