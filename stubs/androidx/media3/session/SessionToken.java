/*
 * Stand-in for Media3's SessionToken (no registry here serves androidx.media3): names a session
 * service. As in Media3, the component must be a service of its package that handles the
 * MediaSessionService action, or the token cannot be made.
 */
package androidx.media3.session;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public final class SessionToken {
    final ComponentName componentName;

    public SessionToken(Context context, ComponentName serviceComponent) {
        Intent intent = new Intent(MediaSessionService.SERVICE_INTERFACE).setPackage(serviceComponent.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            if (info.serviceInfo.name.equals(serviceComponent.getClassName())) {
                componentName = serviceComponent;
                return;
            }
        }
        throw new IllegalArgumentException("Failed to resolve SessionToken for " + serviceComponent);
    }
}
