// Stand-in for the Facebook SDK's FacebookSdk (Facebook's sign-in service can't be reached here).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
