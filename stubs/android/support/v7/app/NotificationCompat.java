// Stand-in for appcompat-v7's NotificationCompat (gone from appcompat-v7 28): the support-v4 one under the old name.
package android.support.v7.app;

import android.content.Context;

public class NotificationCompat extends android.support.v4.app.NotificationCompat {

    public static class Builder extends android.support.v4.app.NotificationCompat.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
