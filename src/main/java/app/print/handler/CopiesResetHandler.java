/*
 * Hides a badge on the UI thread when asked. Messages queue on the looper given to the
 * constructor, and handleMessage acts on one view of the activity it holds.
 */
package app.print.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.calmeto.bluetoothprint.MainActivity;
import com.calmeto.bluetoothprint.R;

/**
 * buildPrintContent sends what=1 from the print thread once a ONE_TIME copy count has been reset
 * and saved. On the main thread this hides the copies badge, so the screen agrees with setup.bt.
 */
public class CopiesResetHandler extends Handler {

    private final MainActivity mainActivity;

    public CopiesResetHandler(MainActivity mainActivity, Looper looper) {
        super(looper);
        this.mainActivity = mainActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored. The looper passed in has to be the main one, because
        // Android lets views be changed only on the thread that created them.
        if (msg.what == 1) {
            mainActivity.findViewById(R.id.printCountIcon).setVisibility(View.GONE);
        }
    }
}
