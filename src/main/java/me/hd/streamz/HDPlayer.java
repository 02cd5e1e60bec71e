package me.hd.streamz;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.e_2;
import com.google.android.gms.analytics.h;
import com.google.android.gms.analytics.k;
import com.quarivex.hdplayer.HDPlayerView;
import com.quarivex.hdplayer.PlayerCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class HDPlayer extends AppCompatActivity implements PlayerCallback {

    private HDPlayerView playerView;
    private int quality = 0;
    private int type = 0;
    private Channel channel;
    private String title = "";

    private k tracker;

    private Map<String, String> headers = new HashMap<>();
    private String userAgent;
    private String path;
    private boolean local = false;


    @Override
    public void onClose() {
        onBackPressed();
        overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onTap(HDPlayerView view) {

    }

    @Override
    public void onRetry(HDPlayerView view) {
        Toast.makeText(this, "Retrying", Toast.LENGTH_SHORT).show();
        // Local playback replays the same path, headers and user agent. A remote stream is fetched
        // again, since its token and link come fresh from the server.
        if (local) {
            playerView.setSource(Uri.parse(this.path), userAgent, headers, false, "");
        } else {
            loadStream();
        }
    }

    @Override
    public void onPlay(HDPlayerView view) {

    }

    @Override
    public void onStopped(HDPlayerView view) {

    }

    @Override
    public void onError(HDPlayerView view, Exception e) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        NetworkSetup.init();
        tracker = ((HDApp) getApplication()).getTracker();
        tracker.f("HDPlayer");
        tracker.a(new h().a());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // From API 28 on, lets the window draw into the display cutout on the short edges so the
        // video can use the full screen.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        setContentView(R.layout.vp);

        playerView = findViewById(R.id.player);
        playerView.setCallback(this);
        playerView.setDisplayClock(AppSettings.showClock(getApplicationContext()));
        playerView.setDisplayDataUsage(AppSettings.showDataUsage(getApplicationContext()));
        playerView.setForceLowestBitrate(AppSettings.forceLowestBitrate(getApplicationContext()));
        playerView.setFitScreen(true);
        playerView.setFullscreen(true);
        playerView.setIsFloating(false);

        playerView.setAdConfig(AdGate.getPlacement(getApplicationContext()), AdGate.getUnit(getApplicationContext()), AdGate.getMode(getApplicationContext()));

        Intent intent = getIntent();

        // "local" plays a path given in the intent; "stm" fetches the stream for a serialized
        // Channel. An intent with any other action or none sets no source.
        if (intent.getAction() != null && intent.getAction().equals("local")) {
            local = true;
            // The default user agent is used unless the "ua" extra replaces it, both as the user
            // agent and as the user-agent header.
            this.userAgent = Util.getUserAgent(this, "HDPlayer");
            if (intent.getStringExtra("ua") != null) {
                headers.put("user-agent", intent.getStringExtra("ua"));
                userAgent = intent.getStringExtra("ua");
            }
            if (intent.getStringExtra("ref") != null) {
                headers.put("referer", intent.getStringExtra("ref"));
            }
            if (intent.getStringExtra("path") != null) {
                this.path = intent.getStringExtra("path");
            } else {
                Toast.makeText(getApplicationContext(), "Unable To Play.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            if (intent.getStringExtra("title") != null) {
                title = intent.getStringExtra("title");
            }
            playerView.showPlaybackButtons();
            playerView.setTitle(title);
            playerView.setSource(Uri.parse(path), userAgent, headers, false, "");
        } else if (intent.getAction() != null && intent.getAction().equals("stm")) {
            try {
                channel = (Channel) getIntent().getSerializableExtra("data");
                quality = getIntent().getIntExtra("quality", 0);
                type = getIntent().getIntExtra("type", 0);
                e_2 eventBuilder = new e_2();
                eventBuilder.b("Channel");
                eventBuilder.c(channel.getTitle() + "(" + quality + ")");
                eventBuilder.a("Playing");
                tracker.a(eventBuilder.a());
                loadStream();
            } catch (NullPointerException e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

    @Override
    public void onPlaybackEnded() {

    }

    @Override
    public void onLoaded(HDPlayerView playerView) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // From Android 7 (API 24) on, split-screen keeps playback running while the activity is
        // still visible. Older versions have no multi-window, so they always pause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (! isInMultiWindowMode()) {
                playerView.pause();
            }
        } else {
            playerView.pause();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Resumes only when not in multi-window, matching onPause, which left split-screen
        // playback running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (! isInMultiWindowMode()) {
                playerView.play();
            }
        } else {
            playerView.play();
        }

        ResumeChecks.run((Context) this);
        ResumeChecks.run(this);

    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        // Fullscreen locks to sensor landscape and fills the parent. Leaving it locks to portrait
        // with the height wrapping the video.
        if (isFullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            ViewGroup.LayoutParams params = playerView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerView.setLayoutParams(params);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ViewGroup.LayoutParams params = playerView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            playerView.setLayoutParams(params);
        }
    }

    @Override
    public void onBrightnessChanged(float percent) {
        // A brightness of -1 means no level has been taken yet. The first call takes the window's
        // own value and raises anything at or below 0.01 (including -1, meaning no override) to
        // 0.01. This method sets that base only once, so percent is an offset from it, not added
        // up over calls.
        if (HDPlayerView.brightness == -1) {
            HDPlayerView.brightness = getWindow().getAttributes().screenBrightness;
            if (HDPlayerView.brightness <= 0.01f) {
                HDPlayerView.brightness = 0.01f;
            }
        }

        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        // Clamped to 0.01..1.0. With a base of 0.5, a percent of 0.3 gives 0.8 and shows 80, while
        // 0.7 gives 1.2, which is capped to 1.0 and shows 100.
        lpa.screenBrightness = HDPlayerView.brightness + percent;
        if (lpa.screenBrightness >= 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness <= 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        getWindow().setAttributes(lpa);

        float ba = lpa.screenBrightness * 100.0f;
        playerView.setBrightCon(ba);
    }

    private void loadStream() {

        playerView.showPlaybackButtons();
        // Loading is turned on only when it isn't already visible.
        if (! playerView.isLoadingVisible()) {
            playerView.setLoading(true);
        }
        playerView.setTitle(channel.getTitle());
        // quality and type default to 0 when the intent omits them.
        Request<String> jsObjRequest = new StringRequest(Request.Method.GET, Utils.getServerUrl(2) + channel.getId() + "&quality=" + quality + "&type=" + type,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject new_resp_obj = new JSONObject(response);
                            String status = new_resp_obj.getString("status");
                            if (! status.equals("ok")) {
                                playerView.setError(getString(R.string.no_data_found_tap));
                                return;
                            }
                            JSONObject jsonObject = new_resp_obj.getJSONObject("data");
                            boolean mhp = jsonObject.getBoolean("mhp");
                            playerView.setMyHlsParser(mhp);
                            String method = jsonObject.getString("method");
                            String multitoken = StringDecoder.decode(jsonObject.getString("token"));
                            // Stays null if the token decodes to null or is not a Base64 JSON
                            // array. The token-based methods then show the error view; only the
                            // default branch can still play.
                            JSONArray multitokenArray = null;
                            if (multitoken != null) {
                                try {
                                    multitokenArray = new JSONArray(new String(Base64.decode(multitoken, Base64.NO_WRAP)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            String link = jsonObject.getString("link");
                            String ua_key = jsonObject.getString("ua");
                            String referer_key = jsonObject.getString("ref");
                            String ip = jsonObject.getString("ip");
                            boolean drm = jsonObject.getBoolean("drm");
                            String lUrl = jsonObject.getString("lUrl");

                            // Local map that shadows the field. Remote streams never use the field
                            // headers, and a retry fetches them again.
                            Map<String, String> headers = new HashMap<>();

                            if (! TextUtils.isEmpty(ua_key)) {
                                headers.put("user-agent", ua_key);
                            }
                            if (! TextUtils.isEmpty(referer_key)) {
                                headers.put("referer", referer_key);
                            }

                            // Entries from "h" go in after "ua" and "ref", so an identical key
                            // here replaces them. HashMap keys are case-sensitive, so "User-Agent"
                            // would be kept as a separate entry beside "user-agent". A malformed
                            // "h" throws JSONException and ends in the error view even when "link"
                            // is valid.
                            String h = new String(Base64.decode(StringDecoder.decode(jsonObject.getString("h")), Base64.NO_WRAP));
                            JSONObject headersJson = new JSONObject(h);
                            Iterator<String> keys = headersJson.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                headers.put(key, headersJson.getString(key));
                            }

                            // org.json's getString turns a JSON null into the text "null", so that
                            // string counts as a missing link too.
                            if (TextUtils.isEmpty(link) || link.equals("null")) {
                                playerView.setError(getString(R.string.no_data_found_tap));
                                return;
                            }
                            switch (method) {
                                case "hd":
                                    // Needs at least two token parts: the first and second go into
                                    // the signed URL, along with the server-given IP and the
                                    // current GMT time.
                                    if (multitokenArray != null && multitokenArray.length() >= 2) {
                                        playerView.setSource(Uri.parse(Utils.getStmAuth(link, multitokenArray.get(0).toString(), ip, multitokenArray.get(1).toString(), Utils.getGmtTimestamp())), ua_key, headers, drm, lUrl);
                                    } else {
                                        playerView.setError(getString(R.string.no_data_found_tap));
                                    }
                                    break;
                                case "wms":
                                    if (multitokenArray != null && multitokenArray.length() >= 2) {
                                        playerView.setSource(Uri.parse(Utils.getWithWmsAuth(link, multitokenArray.get(0).toString(), ip, multitokenArray.get(1).toString(), Utils.getGmtTimestamp())), ua_key, headers, drm, lUrl);
                                    } else {
                                        playerView.setError(getString(R.string.no_data_found_tap));
                                    }
                                    break;
                                case "self":
                                    if (multitokenArray != null && multitokenArray.length() >= 2) {
                                        String url = new String(Base64.decode(StringDecoder.decode(link), Base64.NO_WRAP));
                                        requestStreamUrls(multitokenArray.get(0).toString(), new String(Base64.decode(StringDecoder.decode(multitokenArray.get(1).toString()), Base64.NO_WRAP)), multitokenArray.get(2).toString(), new String(Base64.decode(StringDecoder.decode(multitokenArray.get(3).toString()), Base64.NO_WRAP)), url, ua_key, headers, drm, lUrl);
                                    } else {
                                        playerView.setError(getString(R.string.no_data_found_tap));
                                    }
                                    break;
                                default:
                                    // Any method other than hd, wms or self plays the link as
                                    // given, with no token.
                                    playerView.setSource(Uri.parse(link), ua_key, headers, drm, lUrl);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            playerView.setError(getString(R.string.no_data_found_tap));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        playerView.setError(getResources().getString(R.string.conn_error_tap));
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The header name is kept encoded and decoded at each request; the value is the
                // app signature.
                params.put(new String(Base64.decode(StringDecoder.decode(StringDecoder.keyName), Base64.NO_WRAP)), Utils.getAppSignature(getApplicationContext()));
                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        jsObjRequest.setShouldCache(false);
        // Volley's DefaultRetryPolicy here gives a 50 s timeout and one retry with backoff
        // multiplier 1, so the retry waits 50 000 + 50 000 × 1 = 100 000 ms. A dead server
        // therefore reaches the error listener only after about 150 s.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));
        queue.add(jsObjRequest);
    }

    // Sends the fetched source data to the server, which answers with the playable link.
    private void requestPlaybackLink(final String data, final String type, final String source, final String userAgent, final Map<String, String> headers, final boolean drm, final String lUrl) {

        playerView.showPlaybackButtons();
        if (! playerView.isLoadingVisible()) {
            playerView.setLoading(true);
        }

        Request<String> jsObjRequest = new StringRequest(Request.Method.POST, Utils.getServerUrl(5),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // "null" marks no link, so a non-ok status, unparsable JSON and a literal
                        // "null" link all end in the error view.
                        String result = "null";
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("ok")) {
                                result = jsonObject.getString("link");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (! result.equals("null")) {
                            playerView.setSource(Uri.parse(result), userAgent, headers, drm, lUrl);
                        } else {
                            playerView.setError(getString(R.string.no_data_found_tap));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        playerView.setError(getResources().getString(R.string.conn_error_tap));
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(new String(Base64.decode(StringDecoder.decode(StringDecoder.keyName), Base64.NO_WRAP)), Utils.getAppSignature(getApplicationContext()));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", type);
                params.put("data", data);
                params.put("source", source);
                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        jsObjRequest.setShouldCache(false);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));
        queue.add(jsObjRequest);
    }

    // Fetches the first of the comma-separated stream URLs with the given method, headers and params,
    // then passes the response on to be resolved into a playback link.
    private void requestStreamUrls(final String streamType, final String headersJson, final String requestMethod, final String paramsJson,
                                   final String streams, final String userAgent, final Map<String, String> headers, final boolean drm, final String lUrl) {

        playerView.showPlaybackButtons();
        if (! playerView.isLoadingVisible()) {
            playerView.setLoading(true);
        }
        NetworkSetup.init();

        // Only the first comma-separated URL is requested, but the whole list goes on as the
        // source.
        String[] vars = streams.split(",");
        // requestMethod must hold a Volley method code, such as 0 for GET or 1 for POST.
        Request<String> jsObjRequest = new StringRequest(Integer.parseInt(requestMethod), vars[0],
                response -> requestPlaybackLink(response, streamType, streams, userAgent, headers, drm, lUrl),
                error -> playerView.setError(getResources().getString(R.string.conn_error_tap))
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                try {
                    JSONObject object = new JSONObject(paramsJson);
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        params.put(key, object.getString(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                try {
                    JSONObject object = new JSONObject(headersJson);
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        params.put(key, object.getString(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        jsObjRequest.setShouldCache(false);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));
        queue.add(jsObjRequest);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While an error is shown, Enter or D-pad centre retries, so remote-control users can
        // recover. Any other key only restarts the timer that hides the controls.
        if (playerView.isErrorVisible()) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    onRetry(playerView);
                    playerView.showPlaybackButtons();
                    break;
            }
        } else {
            playerView.scheduleHideControls();
        }

        return super.dispatchKeyEvent(event);
    }
}
