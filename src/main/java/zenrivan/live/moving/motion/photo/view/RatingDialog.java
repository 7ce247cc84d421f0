package zenrivan.live.moving.motion.photo.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import zenrivan.live.moving.motion.photo.App;

/**
 * Asks the user to rate the app. Rate opens the app's store page and keeps the given value under
 * "rating_pref", which ShareActivity.checkRating reads (0 means not rated yet); Later only closes.
 */
public class RatingDialog {
    private Context context;

    public RatingDialog(Context context) {
        this.context = context;
    }

    public void show(final int rating) {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("Do you enjoy the app? Please rate it in the store.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putInt("rating_pref", rating).commit();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
