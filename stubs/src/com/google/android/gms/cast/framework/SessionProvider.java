// Stands in for the cast framework's SessionProvider: a source of sessions besides the cast session.
package com.google.android.gms.cast.framework;

import android.content.Context;

public abstract class SessionProvider {

    protected SessionProvider(Context context, String category) {
    }
}
