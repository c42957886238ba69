// Stand-in for the Google Mobile Ads adapter creator handed to the ad service.
package c.b.b.a.e.a;

public class za {
}
