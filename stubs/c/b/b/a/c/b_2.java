// Stand-in for the Google Mobile Ads wrapper that hands a listener to the ad service.
package c.b.b.a.c;

public class b_2<T> {

    public b_2(T wrapped) {
    }
}
