/*
 * Reports whether every listed runtime permission is granted to the given context.
 */
package com.talredor.urlshortner.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public final class PermissionChecker {
    public static final boolean hasPermissions(Context context, String[] permissions) {
        // Returns true without checking anything below API 23, or when context or permissions is
        // null; an empty array also yields true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
