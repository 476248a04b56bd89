// Stand-in for the Google Cast SDK's CastButtonFactory (not run here): the route button in the
// toolbar; picking it connects to the stand-in cast device, picking it again disconnects.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu) {
        final SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, title(sessionManager));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (sessionManager.getCurrentCastSession() == null) {
                    sessionManager.startSession();
                } else {
                    sessionManager.endCurrentSession();
                }
                menuItem.setTitle(title(sessionManager));
                return true;
            }
        });
        return item;
    }

    private static String title(SessionManager sessionManager) {
        return sessionManager.getCurrentCastSession() == null ? "Cast" : "Stop casting";
    }
}
