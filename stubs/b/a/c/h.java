// Stand-in for the app-compat activity base class that MainActivity extends: a plain framework Activity.
package b.a.c;

import android.app.Activity;

public class h extends Activity {
}
