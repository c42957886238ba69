// Stand-in for the Google Mobile Ads service binder: each call is logged, none reaches a service.
package c.b.b.a.e.a;

import android.os.RemoteException;
import android.util.Log;

import c.b.b.a.c.b_2;

public class um2 {

    public void C2(za adapterCreator) throws RemoteException {
        Log.i("Ads", "adapter creator set");
    }

    public void y0() throws RemoteException {
        Log.i("Ads", "initialize");
    }

    public void r6(String appId, b_2<ao2> initListener) throws RemoteException {
        Log.i("Ads", "initialize " + appId);
    }
}
