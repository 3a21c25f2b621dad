/*
 * On each broadcast it receives, reads per-feature boolean flags and saved screen values from
 * several SharedPreferences files, then either resets every wm screen setting or applies the saved
 * density, size and overscan, all through a root shell. Root availability is checked on a
 * background thread, and onPostExecute then starts one RootCommandTask per command, posts a status
 * notification and prepends an entry to the "lg" log. RootCommandTask reads the same fields that
 * onReceive fills in, so those fields must be loaded before any task is started. When the "c0"
 * flag is true, the apply flags are ignored.
 */
package com.pellatix.easydpichanger;

import eu.chainfire.libsuperuser.Shell;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {

    /**
     * Saved strings loaded in onReceive and read again by RootCommandTask on its worker thread to
     * build the wm command lines.
     */
    String dpiSetting;
    String widthSetting;
    String heightSetting;
    String overscanTop;
    String overscanBottom;
    String overscanLeft;
    String overscanRight;

    /**
     * logBuilder assembles the full new log text, and commandBuilder collects the applied commands
     * as " wm ... |" fragments for the log entry.
     */
    StringBuilder logBuilder;
    StringBuilder commandBuilder;

    NotificationCompat.Builder notificationBuilder;
    PendingIntent mainIntent;
    PendingIntent settingsIntent;
    NotificationManager notificationManager;
    String statusMessage;

    @Override
    public void onReceive(final Context context, Intent intent) {

        logBuilder = new StringBuilder();
        commandBuilder = new StringBuilder();

        // Both notifications open MainActivity when tapped and SettingsActivity through their
        // action button.
        mainIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        settingsIntent = PendingIntent.getActivity(context, 0, new Intent(context, SettingsActivity.class), 0);

        SharedPreferences resetPrefs = context.getSharedPreferences("c0", Context.MODE_PRIVATE);
        // Each flag defaults to false, so nothing runs unless a flag was saved as true.
        boolean resetOnBoot = resetPrefs.getBoolean("c0", false);

        SharedPreferences dpiPrefs = context.getSharedPreferences("c1", Context.MODE_PRIVATE);
        final boolean dpiOnBoot = dpiPrefs.getBoolean("c1", false);
        dpiSetting = dpiPrefs.getString("dpiBoot", "");

        SharedPreferences sizePrefs = context.getSharedPreferences("c2", Context.MODE_PRIVATE);
        final boolean sizeOnBoot = sizePrefs.getBoolean("c2", false);
        widthSetting = sizePrefs.getString("widthBoot", "");
        heightSetting = sizePrefs.getString("heightBoot", "");

        SharedPreferences overscanPrefs = context.getSharedPreferences("c3", Context.MODE_PRIVATE);
        final boolean overscanOnBoot = overscanPrefs.getBoolean("c3", false);
        overscanTop = overscanPrefs.getString("topBoot", "");
        overscanBottom = overscanPrefs.getString("bottomBoot", "");
        overscanRight = overscanPrefs.getString("rightBoot", "");
        overscanLeft = overscanPrefs.getString("leftBoot", "");

            // Reset wins over applying: with "c0" true the else-if branch never runs, even if
            // "c1", "c2" or "c3" are also true.
            if (resetOnBoot) {
                AsyncTask<Void, Void, Boolean> resetTask = new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            // Shell.SU.available() blocks while it probes for su, so it runs here
                            // off the main thread, and the result comes back in onPostExecute.
                            return Shell.SU.available();
                        }

                        @Override
                        protected void onPostExecute(Boolean rootAccess) {
                            super.onPostExecute(rootAccess);
                            if (rootAccess) {
                                // AsyncTask.execute runs tasks one after another on a single
                                // background thread, so the shell call does not block the
                                // broadcast thread.
                                new RootCommandTask().execute("resetAll");
                                statusMessage = "Reset all screen configuration.";

                            // The timestamp uses day-month-year followed by 24-hour time with
                            // seconds.
                            String dateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                            SharedPreferences prefsRead = context.getSharedPreferences("log", Context.MODE_PRIVATE);
                            String keyRead = prefsRead.getString("lg", "");

                            // New entries go on top. An empty log gets just the entry, and an
                            // existing log "A" becomes the entry, a dashed separator line, then
                            // "A". This branch writes the log only when root was found.
                            if (keyRead.equals("")) {
                                logBuilder.replace(0, logBuilder.length(), keyRead);
                                logBuilder.append("Date & time: " + dateTime + "\nCommand: wm density reset | wm size reset | wm overscan reset | exit");
                            } else {
                                logBuilder.replace(0, logBuilder.length(), "");
                                logBuilder.append("Date & time: " + dateTime + "\nCommand: wm density reset | wm size reset | wm overscan reset | exit" + "\n----------------------------------------\n");
                                logBuilder.append(keyRead);
                            }

                            SharedPreferences.Editor prefsWrite = prefsRead.edit();
                            prefsWrite.putString("lg", logBuilder.toString());
                            prefsWrite.apply();

                            } else {
                                statusMessage = "No root access.";
                            }

                            // The notification is built after either branch, so it appears whether
                            // or not root is available, and it shows statusMessage.
                            notificationBuilder = new NotificationCompat.Builder(context, "easy_dpi_changer_reset_after_boot")
                                    .setSmallIcon(R.drawable.ic_stat_phonelink_setup)
                                    .setContentTitle("Easy DPI Changer")
                                    .setContentText(statusMessage)
                                    .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                                    .setContentIntent(mainIntent)
                                    .addAction(R.drawable.ic_action_settings, "Settings", settingsIntent);
                            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Notification channels exist only from Android O onward. Creating a
                            // channel that already exists has no effect, so calling this on every
                            // run is harmless.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                notificationManager.createNotificationChannel(new NotificationChannel("easy_dpi_changer_reset_after_boot", "Easy DPI Changer", NotificationManager.IMPORTANCE_DEFAULT));
                            }
                            // Both branches post with id 0, so a newer status replaces an older
                            // one. LogDialogActivity cancels this same id.
                            notificationManager.notify(0, notificationBuilder.build());
                    }
                };resetTask.execute();

            } else if (dpiOnBoot || sizeOnBoot || overscanOnBoot) {
                // Runs only when at least one of the density, size or overscan flags is set. Each
                // applied command is then queued separately below.
                AsyncTask<Void, Void, Boolean> setTask = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        return Shell.SU.available();
                    }

                    @Override
                    protected void onPostExecute(Boolean rootAccess) {
                        super.onPostExecute(rootAccess);

                        if (rootAccess) {

                            // Each enabled feature queues its own RootCommandTask and adds a
                            // fragment to commandBuilder. Because AsyncTask.execute runs tasks
                            // serially, the commands run in the order queued: density, then size,
                            // then overscan.
                            if (dpiOnBoot) {
                                new RootCommandTask().execute("apply");
                                commandBuilder.append(" wm density " + dpiSetting + " |");
                            }

                            if (sizeOnBoot) {
                                new RootCommandTask().execute("applyS");
                                // Example: width "1080" and height "1920" produce the fragment "
                                // wm size 1080x1920 |".
                                commandBuilder.append(" wm size " + widthSetting + "x" + heightSetting + " |");
                            }

                            if (overscanOnBoot) {
                                new RootCommandTask().execute("applyO");
                                // Values are ordered left, top, right, bottom, the same order
                                // RootCommandTask passes to wm overscan.
                                commandBuilder.append(" wm overscan " + overscanLeft + "," + overscanTop + "," + overscanRight + "," + overscanBottom + " |");

                                // Copies the applied overscan values into the "overscan"
                                // preferences file and sets its "default" flag to false.
                                SharedPreferences.Editor overscanStore = context.getSharedPreferences("overscan", Context.MODE_PRIVATE).edit();
                                overscanStore.putString("overscanT", overscanTop);
                                overscanStore.putString("overscanB", overscanBottom);
                                overscanStore.putString("overscanR", overscanRight);
                                overscanStore.putString("overscanL", overscanLeft);
                                overscanStore.putBoolean("default", false);
                                overscanStore.apply();
                            }

                            statusMessage = "Applied all screen configuration.";
                        } else {
                            statusMessage = "No root access.";
                        }

                        notificationBuilder = new NotificationCompat.Builder(context, "easy_dpi_changer_set_after_boot")
                                .setSmallIcon(R.drawable.ic_stat_phonelink_setup)
                                .setContentTitle("Easy DPI Changer")
                                .setContentText(statusMessage)
                                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                                .setContentIntent(mainIntent)
                                .addAction(R.drawable.ic_action_settings, "Settings", settingsIntent);
                        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notificationManager.createNotificationChannel(new NotificationChannel("easy_dpi_changer_set_after_boot", "Easy DPI Changer", NotificationManager.IMPORTANCE_DEFAULT));
                        }
                        notificationManager.notify(0, notificationBuilder.build());

                        // In this branch the log entry is written after the notification, whether
                        // or not root was found. Without root, commandBuilder stays empty and the
                        // entry reads "Command: exit".
                        String dateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                        SharedPreferences prefsRead = context.getSharedPreferences("log", Context.MODE_PRIVATE);
                        String keyRead = prefsRead.getString("lg", "");

                        // Same newest-first prepend as in the reset branch. Example: with density
                        // "320" and size "1080"x"1920" applied, the entry reads "Command: wm
                        // density 320 | wm size 1080x1920 | exit".
                        if (keyRead.equals("")) {
                            logBuilder.replace(0, logBuilder.length(), keyRead);
                            logBuilder.append("Date & time: " + dateTime + "\nCommand:" + commandBuilder.toString() + " exit");
                        } else {
                            logBuilder.replace(0, logBuilder.length(), "");
                            logBuilder.append("Date & time: " + dateTime + "\nCommand:"+ commandBuilder.toString() + " exit" + "\n----------------------------------------\n");
                            logBuilder.append(keyRead);
                        }

                        SharedPreferences.Editor prefsWrite = prefsRead.edit();
                        prefsWrite.putString("lg", logBuilder.toString());
                        prefsWrite.apply();
                    }
                }; setTask.execute();
            }
    }

    // Runs the wm command selected by the first argument as root.
    private class RootCommandTask extends AsyncTask<String, Void, String> {

        /**
         * Maps the key to one su command: "apply" runs density, "applyS" runs size, "applyO" runs
         * overscan, and "resetAll" runs all three resets. Any other key runs nothing, and the
         * result is always null.
         */
        @Override
        protected String doInBackground(String... strings) {

            if (strings[0].equals("apply")) {
                Shell.SU.run("wm density " + dpiSetting);
            } else if (strings[0].equals("applyS")) {
                Shell.SU.run("wm size " + widthSetting + "x" + heightSetting);
            } else if (strings[0].equals("applyO")) {
                Shell.SU.run("wm overscan " + overscanLeft + "," + overscanTop + "," + overscanRight + "," + overscanBottom);
            } else if (strings[0].equals("resetAll")) {
                // One su call receives all three reset commands, separated by newlines.
                Shell.SU.run("wm size reset\nwm density reset\nwm overscan reset");
            }

            return null;
        }
    }

}
