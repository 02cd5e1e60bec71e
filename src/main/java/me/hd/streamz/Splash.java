/*
 * Runs the launch screen, which ends by opening Main. onCreate sets remote config defaults,
 * applies the theme, shows the loading view and configures the api class, whose selection listener
 * is what calls checkAndProceed. With cached server data, the logo fades in and Main opens after
 * three seconds. Without it, a remote config fetch runs, followed by a single GET to the server
 * URL whose response is saved before the same logo step. A failed GET hides the loader and shows a
 * dialog to exit, retry the GET, or open a contact page.
 */
package me.hd.streamz;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.lum.sdk.api;

public class Splash extends AppCompatActivity {

    private ImageView logoView;
    private LinearLayout loadingLayout;
    private FirebaseRemoteConfig remoteConfig;
    private Tracker tracker;
    private HDApp app;

    /**
     * Hides the loader and fades the logo in, but a logo that is already visible is not animated
     * again. After 3000 ms it starts Main and finishes the splash, so back does not return to it.
     */
    private void showLogoThenOpenMain() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }

        if (logoView.getVisibility() != View.VISIBLE) {
            logoView.setVisibility(View.VISIBLE);
            logoView.setAnimation(animation);
        }

        // new Handler() binds to the looper of the thread that calls this method, and the delayed
        // Runnable runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Splash.this, Main.class);
                startActivity(intent);
                finish();
            }
        }, 3000);
    }

    private void fetchRemoteConfig() {
        // fetchData runs whatever the result of this step. The event is logged only when the
        // task is successful.
        remoteConfig.fetch().addOnCompleteListener(this, task -> {
            if(task.isSuccessful()) {
                HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
                event.setCategory("Splash");
                event.setLabel("Config");
                event.setAction("Fetched");
                tracker.send(event.build());
            }
            fetchData();
        });
    }

    private void fetchData() {
        // On a retry from the error dialog the loader was hidden, so it is shown again here, and
        // the logo is hidden while the request is in flight.
        if (logoView.getVisibility() == View.VISIBLE) {
            logoView.setVisibility(View.GONE);
        }
        if (loadingLayout.getVisibility() != View.VISIBLE) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
        event.setCategory("Splash");
        event.setLabel(Utils.getServerUrl(1));
        event.setAction("Get");
        tracker.send(event.build());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Utils.getServerUrl(1),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonStr) {
                        // The raw body is stored before the logo step, so it is in place when Main
                        // starts after the 3000 ms delay.
                        AppSettings.saveServerData(Splash.this, jsonStr);
                        loadingLayout.setVisibility(View.GONE);
                        showLogoThenOpenMain();
                        HitBuilders.EventBuilder doneEvent = new HitBuilders.EventBuilder();
                        doneEvent.setCategory("Splash");
                        doneEvent.setLabel("Done");
                        doneEvent.setAction("Get");
                        tracker.send(doneEvent.build());
                    }
                },
                error -> {
                    HitBuilders.EventBuilder errorEvent = new HitBuilders.EventBuilder();
                    errorEvent.setCategory("Splash");
                    errorEvent.setLabel("Error");
                    errorEvent.setAction("Get");
                    tracker.send(errorEvent.build());
                    loadingLayout.setVisibility(View.GONE);
                    showConnectionErrorDialog();
                });
        // A new queue is created on every call, including each retry from the error dialog, and
        // stopped once its request has finished.
        RequestQueue queue = Utils.newSingleRequestQueue(Splash.this);

        // Caching is off, so each attempt, including a retry from the dialog, goes to the network
        // instead of Volley's cache.
        stringRequest.setShouldCache(false);
        // Sets a 50000 ms timeout with one retry and a backoff multiplier of 1.0. The retry's
        // timeout grows to 50000 + 50000 × 1.0 = 100000 ms, so up to about 150 s can pass before
        // the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * With data already cached, the network steps are skipped and the logo step runs directly.
     * Otherwise the config fetch leads on to fetchData.
     */
    private void checkAndProceed() {
        if (!AppSettings.hasCachedData(this)) {
            fetchRemoteConfig();
        } else {
            showLogoThenOpenMain();
        }
    }

    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10011 returning RESULT_OK opens the store and closes the splash. The
        // superclass is called for every result.
        if (requestCode == 10011 && resultCode == RESULT_OK) {
            Utils.openGmsInStore(Splash.this);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (HDApp)getApplication();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        //fill config params with defaults first
        remoteConfig.setDefaults(R.xml.config);

        // The tracker is obtained here, before fetchRemoteConfig or fetchData can send events
        // through it.
        tracker = app.getTracker();

        StartupTask.run();

        Utils.init(this);
        AppSettings.applyTheme(this);

        // The fullscreen flags are applied before the layout is set and shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        logoView = findViewById(R.id.imageView);
        loadingLayout = findViewById(R.id.loading);
        // The loader is visible from the start. The logo stays as the layout defines it until
        // fetchData or showLogoThenOpenMain changes it.
        loadingLayout.setVisibility(View.VISIBLE);

        tracker.setScreenName("Splash");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Called last, after the views are bound, because its selection listener leads to
        // checkAndProceed, which changes logoView and loadingLayout.
        setupLuminatiApi(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void showConnectionErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.important);
        builder.setMessage(getResources().getString(R.string.conn_error2))
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Kills the process outright, and System.exit follows it.
                        Process.killProcess(Process.myPid());
                        System.exit(1);
                    }
                });
        builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Retries only the GET, with a new request and queue; the remote config fetch is
                // not run again.
                fetchData();
            }
        });
        builder.setNeutralButton(R.string.contact_us, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // If no app can handle the view intent, the exception is caught and printed; the
                // splash is finished either way.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/streaming-app/")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
        Dialog alert11 = builder.create();
        // Touches outside the dialog do not dismiss it.
        alert11.setCanceledOnTouchOutside(false);
        alert11.show();
    }

    /**
     * Runs on each onCreate. The popup's second argument is false here, unlike on the settings
     * screen.
     */
    private void setupLuminatiApi(Activity activity) {
        api.set_tos_link("https://streaming-app.example/terms/");
        api.set_btn_not_peer_txt(api.BTN_NOT_PEER_TXT.ADS);
        api.set_jobid_range(1, 1000);
        // checkAndProceed runs before the selection is saved under key lp.
        api.set_selection_listener(i -> {
            checkAndProceed();
            AppSettings.saveInt(activity, "lp", i);
        });
        api.init(activity);
        api.popup(activity, false);
    }
}
