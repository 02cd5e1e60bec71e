/*
 * Static helpers shared by the app's screens: notification channel setup, a connectivity check
 * that can treat a tun0 tunnel as offline, picking and launching a player behind an ad gate,
 * driving the radio bar for RadioService and RecordService, signing-certificate checks, permission
 * prompts, and server URL building for a signed one-off Volley request. In the player flow,
 * playWithChosenPlayer waits for AdGate to finish, then combines the saved player choice with the
 * channel's player JSON array to pick a player id, showing a chooser dialog when the choice is 0.
 * Loading the class loads native-lib, which the two native methods need.
 */
package me.hd.streamz;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    static {
        // Runs once when the class is first used; without it, calling getStmAuth or getWithWmsAuth
        // throws UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /** The notification channel the app's services post their foreground notifications to. */
    static final String NOTIFICATION_CHANNEL = "playback";

    /** Creates NOTIFICATION_CHANNEL where the system has channels (Android O and later). */
    static void init(Context context) {
        // Calling this again with the same id does not add a second channel; the system keeps one
        // channel per id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(NOTIFICATION_CHANNEL, "Playback", NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Both native methods are implemented in native-lib, and their returned strings come entirely
     * from that code.
     */
    public static native String getStmAuth(String link, String key, String ip, String minutes, String time);

    public static native String getWithWmsAuth(String link, String key, String ip, String minutes, String time);

    /**
     * Returns true only when a network is active and connected or connecting; in connection mode 0
     * it also requires that no interface that is up is named tun0. Other modes skip the tunnel
     * check. Example: Wi-Fi connected with tun0 up gives false in mode 0 and true in mode 1.
     */
    public static boolean isDirectConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        boolean isConnected = netInfo != null && netInfo.isConnectedOrConnecting();
        if (isConnected && AppSettings.getConnectionMode(context) == 0) {
            // an active VPN tunnel counts as not connected
            List<String> interfaces = new ArrayList<>();
            try {
                // A failure while listing interfaces is only logged; whatever names were gathered
                // before it decide the tun0 check.
                for (NetworkInterface intf :
                        Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (intf.isUp()) {
                        interfaces.add(intf.getName());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isConnected = !interfaces.contains("tun0");
        }
        return isConnected;
    }

    /**
     * The channel's player array is read by position: index 0, 1 and 2 stand for player ids 1, 2
     * and 3, and a value of 1 offers that player. The dialog appears only when two or more players
     * are offered; with one or none, an empty array or unparsable JSON, player 1 launches
     * directly. Example: [1,0,1] offers ids 1 and 3, so the dialog shows two tiles.
     */
    private static void showPlayerChooser(Activity activity, Channel data, int quality, int type) {
        try {
            JSONArray players = new JSONArray(data.getPlayer());
            if (players.length() > 0) {
                View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.pl, null);
                GridView gridView = dialogLayout.findViewById(R.id.grid_view);
                gridView.setVerticalScrollBarEnabled(false);
                List<PlayerItem> list = new ArrayList<>();
                for (int i = 0; i < players.length(); i++) {
                    // Entries at index 3 and beyond match none of these branches and are ignored.
                    if (i == 0 && players.optInt(i) == 1) {
                        list.add(new PlayerItem(1, R.mipmap.ic_launcher_round, "HD Streamz"));
                    } else {
                        if (i == 1 && players.optInt(i) == 1) {
                            list.add(new PlayerItem(2, R.drawable.mx, "MX Player"));
                        } else {
                            if (i == 2 && players.optInt(i) == 1) {
                                list.add(new PlayerItem(3, R.drawable.vp, "X Player"));
                            }
                        }
                    }
                }
                if (list.size() > 1) {
                    PlayerAdapter playerAdapter = new PlayerAdapter(activity, list);
                    gridView.setAdapter(playerAdapter);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(dialogLayout);
                    builder.setTitle("Choose Player");
                    builder.setNegativeButton("Cancel", (dialog, which) -> {
                    });
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // The listener passes the chosen item's id, not its position, so with [0,1,1]
                    // tapping position 0 launches id 2; caches are cleared before the launch and
                    // the dialog closes afterwards.
                    gridView.setOnItemClickListener((parent, view, position, id) -> {
                        clearCaches(activity);
                        PlayerLauncher.launch(activity, data, quality, list.get(position).getId(), type);
                        alertDialog.dismiss();
                    });
                } else {
                    PlayerLauncher.launch(activity, data, quality, 1, type);
                }
            } else {
                PlayerLauncher.launch(activity, data, quality, 1, type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PlayerLauncher.launch(activity, data, quality, 1, type);
        }
    }

    /**
     * Registers the selection as the gate's finish callback and only then starts the gate, so no
     * player launches until AdGate reports it is done. Saved choice 0 asks the user, 1 launches
     * player 1, and 2 or 3 launch that player only when the channel array holds 1 at index choice
     * minus 1; any other case uses player 1.
     */
    static void playWithChosenPlayer(final Activity activity, AdGate adGate,
                                     final Channel data, final int quality, final int type) {
        adGate.setOnFinished(() -> {
            if (AppSettings.getPlayerChoice(activity) == 0) {
                showPlayerChooser(activity, data, quality, type);
            } else if (AppSettings.getPlayerChoice(activity) == 1) {
                PlayerLauncher.launch(activity, data, quality, 1, type);
            } else {
                try {
                    JSONArray players = new JSONArray(data.getPlayer());
                    if (players.length() > 0) {
                        // An array too short for the index makes get throw JSONException, which
                        // also ends in player 1.
                        if (AppSettings.getPlayerChoice(activity) == 2
                                && players.get(1).equals(1)) {
                            PlayerLauncher.launch(activity, data, quality, AppSettings.getPlayerChoice(activity), type);
                        } else if (AppSettings.getPlayerChoice(activity) == 3
                                && players.get(2).equals(1)) {
                            PlayerLauncher.launch(activity, data, quality, AppSettings.getPlayerChoice(activity), type);
                        } else {
                            PlayerLauncher.launch(activity, data, quality, 1, type);
                        }
                    } else {
                        PlayerLauncher.launch(activity, data, quality, 1, type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    PlayerLauncher.launch(activity, data, quality, 1, type);
                }

            }
        });
        adGate.start();
    }

    /**
     * True only when the system reports a television UI mode; launchPlayer uses this to skip
     * overlay playback.
     */
    public static boolean isTvMode(Activity activity) {
        UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Hashes each signing certificate with SHA (SHA-1), Base64-encodes the digest without line
     * breaks, passes it through StringDecoder.decode and returns the decoded text of the first one
     * equal to SignatureConstants.expectedSignature. Returns null when none matches or any step
     * throws; sendRequestAndShowMessage sends this value as a request header.
     */
    static String getAppSignature(Context context) {
        String returnVal = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                signature.toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String currentSignature = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                if ((SignatureConstants.expectedSignature + "")
                        .equals(StringDecoder.decode(currentSignature))) {
                    returnVal = StringDecoder.decode(currentSignature);
                    break;
                }
            }
        } catch (Exception e) {
            //assumes an issue in checking signature., but we let the caller decide on what to do.
        }
        return returnVal;
    }

    /**
     * Same hashing and comparison as getAppSignature, but it answers only whether any certificate
     * matches.
     */
    static boolean isSignatureValid(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                signature.toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String currentSignature = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                if (SignatureConstants.expectedSignature.equals(StringDecoder.decode(currentSignature))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // a signature that cannot be checked counts as invalid
        }
        return false;
    }

    /**
     * Returns true when overlays are allowed or the OS predates M, which has no runtime grant.
     * Otherwise it opens the overlay settings screen for this package with request code 255 and
     * returns false, so the caller must not start overlay playback now; the outcome reaches the
     * activity's onActivityResult later. If no screen handles that intent, a toast asks the user
     * to pick another player.
     */
    public static boolean checkOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(activity)) {
                return true;
            } else {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivityForResult(intent, 255);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Please select any other player", Toast.LENGTH_LONG).show();

                }
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Tries the Play Store app first and falls back to the web page only when no app handles
     * market links; an ActivityNotFoundException from the fallback reaches the caller.
     */
    public static void openGmsInStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
        }
    }

    /**
     * Once the ad gate finishes, starts RadioService with the channel, quality and type 0 as
     * extras, then updates the radio bar for that channel.
     */
    static void playRadio(final Activity activity, AdGate adGate, final Channel channel, final int quality) {
        adGate.setOnFinished(() -> {
            Intent i = new Intent(activity, RadioService.class);
            i.putExtra("data", channel);
            i.putExtra("quality", quality);
            i.putExtra("type", 0);
            activity.startService(i);
            updateRadioBar(activity, channel);
        });
        adGate.start();
    }

    /**
     * Shows or hides the radio bar with slide animations and wires its buttons. A null channel
     * falls back to RadioService.currentChannel; if that is null too, the bar slides away. With a
     * channel, the bar slides away when neither RadioService nor RecordService runs, and otherwise
     * slides in, with the record button disabled while a recording runs.
     */
    static void updateRadioBar(Activity activity, Channel channel) {
        View radioPlayer = activity.findViewById(R.id.radio_player2);
        ImageView icon = activity.findViewById(R.id.rp_logo);
        TextView title = activity.findViewById(R.id.rp_title);
        Button stop = activity.findViewById(R.id.btn_rp_stop);
        Button record = activity.findViewById(R.id.btn_rp_rec);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
        Animation animation2 = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
        if (channel == null) channel = RadioService.currentChannel;
        if (channel != null) {
            // The logo path is appended to the base server URL, since id 0 adds no path; the icon
            // drawable shows while loading and on error.
            RequestCreator picassoInstance = Picasso.with(activity).load(getServerUrl(0) + channel.getLogo());
            picassoInstance.placeholder(R.drawable.icon);
            picassoInstance.error(R.drawable.icon);
            picassoInstance.into(icon);
            title.setText(channel.getTitle());
            title.setSelected(true);
            title.setSingleLine(true);
            // The bar turns visible as the slide-up starts so the motion can be seen, while the
            // slide-down listener sets GONE only after its animation ends.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    radioPlayer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    radioPlayer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            if (!Utils.isServiceRunning(RadioService.class, activity)
                    && !Utils.isServiceRunning(RecordService.class, activity)) {
                radioPlayer.startAnimation(animation2);
            } else {
                if (Utils.isServiceRunning(RecordService.class, activity)) {
                    record.setEnabled(false);
                    record.setText(R.string.recording);
                } else {
                    record.setEnabled(true);
                    record.setText(R.string.record);
                }
                radioPlayer.startAnimation(animation);
                // Recording starts by sending the record action to RadioService; the button is
                // disabled at once and re-enabled only by a later refresh or by stopping the
                // recording from the menu.
                record.setOnClickListener(v -> {
                    Intent i = new Intent(activity, RadioService.class);
                    i.setAction("record");
                    activity.startService(i);
                    record.setEnabled(false);
                    record.setText(R.string.recording);
                });
                // While a recording runs, stop opens a menu to end the recording or the radio, and
                // the radio item is dropped when RadioService is not running. Without a recording,
                // stop ends the radio and hides the bar.
                stop.setOnClickListener(v -> {
                    if (Utils.isServiceRunning(RecordService.class, activity)) {
                        PopupMenu popup = new PopupMenu(activity, v);
                        popup.inflate(R.menu.rp);
                        if (!Utils.isServiceRunning(RadioService.class, activity)) {
                            popup.getMenu().removeItem(R.id.rp_stop);
                        }
                        popup.setOnMenuItemClickListener(item -> {
                            switch (item.getItemId()) {
                                case R.id.rp_rec_stop: {
                                    activity.stopService(new Intent(activity, RecordService.class));
                                    Toast.makeText(activity, "Record has stopped.", Toast.LENGTH_LONG).show();
                                    // After the recording stops, the bar stays with recording
                                    // re-enabled if the radio still plays; otherwise it slides
                                    // away.
                                    if (Utils.isServiceRunning(RadioService.class, activity)) {
                                        record.setEnabled(true);
                                        record.setText(R.string.record);
                                    } else {
                                        radioPlayer.startAnimation(animation2);
                                    }
                                    return true;
                                }
                                case R.id.rp_stop: {
                                    activity.stopService(new Intent(activity, RadioService.class));
                                    // The bar stays visible while a recording continues without
                                    // the radio.
                                    if (!Utils.isServiceRunning(RecordService.class, activity)) {
                                        Toast.makeText(activity, "Radio has stopped.", Toast.LENGTH_LONG).show();
                                        radioPlayer.startAnimation(animation2);
                                    } else {
                                        Toast.makeText(activity, "Radio has stopped but Record is still running.", Toast.LENGTH_LONG).show();
                                    }
                                    return true;
                                }
                                default:
                                    return false;
                            }
                        });
                        popup.show();
                    } else {
                        activity.stopService(new Intent(activity, RadioService.class));
                        radioPlayer.startAnimation(animation2);
                    }
                });
            }

        } else {
            radioPlayer.startAnimation(animation2);
        }
    }

    /**
     * Returns null when the resolver gives no cursor or no row. The cursor is closed on every
     * path, including when reading the column throws.
     */
    static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) return null;
            // getColumnIndexOrThrow throws IllegalArgumentException when the result has no DATA
            // column; the exception reaches the caller after the cursor is closed.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (!cursor.moveToFirst()) return null;
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Compares class names against the system's running services list; on Android O and later that
     * list holds only the caller's own services, which covers RadioService and RecordService here.
     */
    private static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plays full screen in HDPlayer on TV or when overlay mode is off; otherwise starts
     * HDPlayerService as an overlay, but only if overlay permission is already granted. Without
     * it, checkOverlayPermission opens the settings screen and nothing plays, so playback has to
     * be started again after granting. Both paths send the stm action with the same three extras.
     */
    static void launchPlayer(Activity activity, Channel data, int quality, int type) {
        if (isTvMode(activity) || !AppSettings.isOverlayModeEnabled(activity)) {
            Intent i = new Intent(activity, HDPlayer.class);
            i.setAction("stm");
            i.putExtra("data", data);
            i.putExtra("quality", quality);
            i.putExtra("type", type);
            activity.startActivity(i);
        } else {
            if (Utils.checkOverlayPermission(activity)) {
                Intent i = new Intent(activity, HDPlayerService.class);
                i.setAction("stm");
                i.putExtra("data", data);
                i.putExtra("quality", quality);
                i.putExtra("type", type);
                activity.startService(i);
            }
        }
    }

    /**
     * Returns true before Android M or when write access is granted; otherwise it requests the
     * permission with code 1 and returns false, so the answer arrives later through
     * onRequestPermissionsResult.
     */
    public static boolean checkStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * The chooser dialog calls this before launching the picked player.
     */
    public static void clearCaches(Context context) {
        CacheCleaner.clear(context);
        FileCleaner.clear(context);
    }

    /**
     * Sizes under 1024 stay in bytes. Larger sizes take exp as the whole part of log base 1024 of
     * the size, pick the unit letter at exp minus 1 in KMGTPE and divide by 1024 to the exp.
     * Example: 1536 gives exp 1, unit K and value 1.5, laid out by the bytesFormat string. The
     * largest long gives exp 6, the letter E, so the index stays within the string.
     */
    public static String formatFileSize(@NonNull Context context, long size) {
        if (size < 1024) {
            return size + " B";
        }
        double bytes = size;
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        String unit = String.valueOf("KMGTPE".charAt(exp - 1));
        return String.format(context.getString(R.string.bytesFormat),
                bytes / Math.pow(1024, exp),
                unit);
    }

    /**
     * Reads the base URL from the Remote Config key dpat, falling back to a URL decoded from
     * ConfigKeys when the value is empty or contains "defaults". Ids 1 to 5 append a path decoded
     * from the matching ConfigKeys constant; any other id, such as the 0 used for logos, returns
     * the base alone. setDefaults runs on every call before the read, so the key has a value even
     * before any fetch.
     */
    public static String getServerUrl(int id) {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setDefaults(R.xml.config);
        String url = mFirebaseRemoteConfig.getString("dpat");
        if (TextUtils.isEmpty(url) || url.contains("defaults")) {
            // Decoding takes two steps, StringDecoder first and then Base64 without line wraps,
            // with the bytes turned into text in the platform default charset.
            url = new String(Base64.decode(StringDecoder.decodeBaseUrl(ConfigKeys.encodedBaseUrl), Base64.NO_WRAP));
        }
        switch (id) {
            case 1:
                url = url + new String(Base64.decode(StringDecoder.decode(ConfigKeys.encodedPath1), Base64.NO_WRAP));
                break;
            case 2:
                url = url + new String(Base64.decode(StringDecoder.decode(ConfigKeys.encodedPath2), Base64.NO_WRAP));
                break;
            case 3:
                url = url + new String(Base64.decode(StringDecoder.decode(ConfigKeys.encodedPath3), Base64.NO_WRAP));
                break;
            case 4:
                url = url + new String(Base64.decode(StringDecoder.decode(ConfigKeys.encodedPath4), Base64.NO_WRAP));
                break;
            case 5:
                url = url + new String(Base64.decode(StringDecoder.decode(ConfigKeys.encodedPath5), Base64.NO_WRAP));
                break;
        }
        return url;
    }

    /** A queue of its own for one request; it stops once that request has finished. */
    static RequestQueue newSingleRequestQueue(Context context) {
        RequestQueue queue = Volley.newRequestQueue(context);
        // The listener sees every event on this queue, and the first REQUEST_FINISHED stops it, so
        // only one request should ever be added.
        queue.addRequestEventListener((finished, requestEvent) -> {
            if (requestEvent == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop();
        });
        return queue;
    }

    /**
     * Shows a progress dialog the user cannot dismiss, sends one uncached GET, and dismisses the
     * dialog on success or error. A JSON reply has its message field toasted; a non-JSON reply, a
     * reply without message, or a network error shows conn_error instead.
     */
    public static void sendRequestAndShowMessage(final Activity activity, String string) {
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage("Please wait....");
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        // The argument is appended to the path for id 3.
        Request<String> request = new StringRequest(Request.Method.GET,
                Utils.getServerUrl(3) + string, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                try {
                    JSONObject obj = new JSONObject(response);
                    String message = obj.getString("message");
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getString(R.string.conn_error), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                Toast.makeText(activity, activity.getString(R.string.conn_error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(new String(Base64.decode(StringDecoder.decode(StringDecoder.keyName),
                        Base64.NO_WRAP)), Utils.getAppSignature(activity));
                return params;
            }
        };
        RequestQueue requestQueue = newSingleRequestQueue(activity);
        request.setShouldCache(false);
        // Initial timeout 50 seconds with at most one retry, so two attempts in all; Volley grows
        // the timeout by the 1.0 multiplier before retrying, doubling it to 100 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Formats the current time as month/day/year hour:minute:second with AM or PM on a 12-hour
     * clock; the single-letter fields are not zero-padded, so five minutes renders as 5, not 05.
     * Returns an empty string if formatting throws.
     */
    public static String getGmtTimestamp() {
        try {
            SimpleDateFormat format = new SimpleDateFormat("M/d/y h:m:s a", Locale.US);
            // An id the JDK does not recognise also yields GMT, so the zone is GMT either way.
            format.setTimeZone(TimeZone.getTimeZone("gmt"));
            return format.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
