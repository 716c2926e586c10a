package com.dralatec.traceback;

import java.util.ArrayList;

/** Answer to DralatecTraceback.getUserAdActions: the collection server's ad actions for this user. */
public interface UserAdActionsCallback {
    void onAdActionsReceived(ArrayList actions);

    void onAdActionsFailed(String reason);
}
