// Stand-in for the Google Mobile Ads initialization status used when initialization is unavailable.
package c.b.b.a.e.a;

public class co2 {

    public co2(bo2 settingManager) {
    }
}
