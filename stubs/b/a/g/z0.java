// Stand-in for an app-compat class: only the static flag that MainActivity.onCreate sets.
package b.a.g;

public class z0 {
    public static boolean b_4;
}
