// Stand-in for the Octopus data-collection SDK's OctopusManager (cn.fraudmetrix.octopus.aspirit),
// which no registry serves here; the SDK's own method names are b() (the instance) and a(...)
// (init, and start a collection task). The collection service cannot be reached, so a task
// reports no result (a non-zero code and no task key) on the main thread.
package cn.fraudmetrix.octopus.aspirit.main;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.fraudmetrix.octopus.aspirit.bean.OctopusParam;

public class OctopusManager {

    /** Code for "no result": the task was not carried out. */
    private static final int CODE_NO_RESULT = -1;

    private static final OctopusManager instance = new OctopusManager();

    private String partnerCode;
    private String partnerKey;

    public static OctopusManager b() {
        return instance;
    }

    /** init(context, partnerCode, partnerKey) */
    public void a(Context context, String partnerCode, String partnerKey) {
        this.partnerCode = partnerCode;
        this.partnerKey = partnerKey;
    }

    /** getChannel(activity, channelCode, channelType, param, callback) */
    public void a(Activity activity, String channelCode, String channelType, OctopusParam param,
                  final OctopusTaskCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onCallBack(CODE_NO_RESULT, null);
            }
        });
    }
}
