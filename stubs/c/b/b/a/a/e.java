// Stand-in for the Google Mobile Ads request and its builder (a_2).
package c.b.b.a.a;

public class e {

    public static class a_2 {
    }

    public e(a_2 builder) {
    }
}
