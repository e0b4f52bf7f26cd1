/*
 * Turns one AlertModel into a high-importance notification whose tap opens DetailsActivity with
 * that alert. The hash of the alert id serves as both the PendingIntent request code and the
 * notification id. Posting the same alert again therefore replaces its notification instead of
 * adding another.
 */
package cube.blue.wildwatch.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cube.blue.wildwatch.DetailsActivity;
import cube.blue.wildwatch.model.AlertModel;

/**
 * Posts one notification per alert (its id picks the notification), which opens DetailsActivity.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "alerts";

    Context mContext;

    public NotificationHelper(Context context) {
        mContext = context;
    }

    public void createNotification(AlertModel model) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel is required on Android O and later, where a notification without one is
            // not shown. Creating an existing channel again is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Alerts", NotificationManager.IMPORTANCE_HIGH));
        }

        Intent intent = new Intent(mContext, DetailsActivity.class);
        intent.putExtra("alertmodel", model);
        int id = model.getId().hashCode();
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so a repeated
        // alert opens with its newest data.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentTitle(model.getName() + " - " + model.getScenario())
                .setContentText("Sighted by " + model.getSightedBy() + ", " + model.getDistance() + " km away")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
