// Stand-in for AndroidX's ContextCompat/ActivityCompat permission checks, handed on to the framework.
package v;

import android.app.Activity;
import android.content.Context;

public final class c_2 {
    private c_2() {}

    /** checkSelfPermission */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /** shouldShowRequestPermissionRationale */
    public static boolean h(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
