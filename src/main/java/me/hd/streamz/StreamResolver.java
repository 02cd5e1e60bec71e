/*
 * Fetches a channel's stream description from the server with a GET and parses the JSON. It then
 * builds the request headers and, depending on the data's method, gives a Target either a plain or
 * token-signed URI or the no-data error. The self method takes two more hops: requestStreamUrls
 * fetches the first listed stream URL with a method, headers and params taken from the token, and
 * requestPlaybackLink posts that response back to the server, whose link becomes the source. Each
 * step first shows the playback buttons and turns loading on if it is off. Each request gets its
 * own queue, no caching, the same signature header where the server is called, and the same retry
 * policy.
 */
package me.hd.streamz;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quarivex.hdplayer.HDPlayerView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a channel into a playable source (uri, user agent, headers, drm, lUrl) or an error, and
 * hands it to its target: the player view of HDPlayer or HDPlayerService, the radio, or an
 * external player. The code moved here from HDPlayer, which still resolves through it.
 */
class StreamResolver extends ContextWrapper {

    /** What the resolved stream goes to; the view-only calls do nothing by default. */
    interface Target {
        /**
         * Receives the final URI together with the user agent, the header map, the drm flag and
         * lUrl as the server sent them.
         */
        void setSource(Uri uri, String userAgent, Map<String, String> headers, boolean drm, String lUrl);

        void setError(String error);

        default void showPlaybackButtons() {
        }

        /**
         * Because the default is true, loadStream never calls setLoading on a target that doesn't
         * override this.
         */
        default boolean isLoadingVisible() {
            return true;
        }

        default void setLoading(boolean loading) {
        }

        default void setTitle(String title) {
        }

        default void setMyHlsParser(boolean mhp) {
        }
    }

    /**
     * Every step reports to this one target, including the later self hops, which run after
     * loadStream has returned.
     */
    private final Target playerView;
    private final Channel channel;
    /**
     * Sent unchanged as the quality query parameter of the lookup.
     */
    private final int quality;
    /**
     * Sent unchanged as the type query parameter of the lookup. It is a separate value from the
     * streamType token part used by requestPlaybackLink.
     */
    private final int type;

    /**
     * The context becomes this wrapper's base, so getString, getResources and
     * getApplicationContext below resolve through it.
     */
    StreamResolver(Context context, Channel channel, int quality, int type, Target playerView) {
        super(context);
        this.channel = channel;
        this.quality = quality;
        this.type = type;
        this.playerView = playerView;
    }

    /** A target that is a player view. */
    static Target of(HDPlayerView view) {
        // Forwards every call unchanged to the view. The view's own loading state, rather than the
        // default true, therefore decides whether loadStream turns loading on.
        return new Target() {
            @Override
            public void setSource(Uri uri, String userAgent, Map<String, String> headers, boolean drm, String lUrl) {
                view.setSource(uri, userAgent, headers, drm, lUrl);
            }

            @Override
            public void setError(String error) {
                view.setError(error);
            }

            @Override
            public void showPlaybackButtons() {
                view.showPlaybackButtons();
            }

            @Override
            public boolean isLoadingVisible() {
                return view.isLoadingVisible();
            }

            @Override
            public void setLoading(boolean loading) {
                view.setLoading(loading);
            }

            @Override
            public void setTitle(String title) {
                view.setTitle(title);
            }

            @Override
            public void setMyHlsParser(boolean mhp) {
                view.setMyHlsParser(mhp);
            }
        };
    }

    /**
     * Starts an asynchronous lookup and returns at once. The listeners below run later, when the
     * response or failure arrives. The URL is the server URL for 2 followed directly by the
     * channel id and the quality and type parameters, so id 7 with quality 1 and type 0 ends in
     * 7&quality=1&type=0.
     */
    void loadStream() {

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
                            // Any status other than the exact text ok ends here, before data is
                            // read.
                            if (! status.equals("ok")) {
                                playerView.setError(getString(R.string.no_data_found_tap));
                                return;
                            }
                            // This call and the getString and getBoolean calls below throw
                            // JSONException when a key is missing. The catch at the end turns that
                            // into the no-data error.
                            JSONObject jsonObject = new_resp_obj.getJSONObject("data");
                            boolean mhp = jsonObject.getBoolean("mhp");
                            // This is set before the method is known, so it applies to whichever
                            // branch later sets the source.
                            playerView.setMyHlsParser(mhp);
                            String method = jsonObject.getString("method");
                            // decode returns its argument unchanged, so token must be Base64 text
                            // of a JSON array.
                            String multitoken = StringDecoder.decode(jsonObject.getString("token"));
                            // Stays null if the token decodes to null or is not a Base64 JSON
                            // array. The token-based methods then show the error view; only the
                            // default branch can still play.
                            JSONArray multitokenArray = null;
                            if (multitoken != null) {
                                try {
                                    // The broad catch covers both bad Base64 and bad JSON, so a
                                    // broken token never reaches the outer catch. It only leaves
                                    // the array null.
                                    multitokenArray = new JSONArray(new String(Base64.decode(multitoken, Base64.NO_WRAP)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // All six keys must be present because getString throws on a missing
                            // key. Empty strings are accepted for ua, ref, ip and lUrl.
                            String link = jsonObject.getString("link");
                            String ua_key = jsonObject.getString("ua");
                            String referer_key = jsonObject.getString("ref");
                            String ip = jsonObject.getString("ip");
                            // Android's org.json getBoolean also accepts the strings true and
                            // false.
                            boolean drm = jsonObject.getBoolean("drm");
                            String lUrl = jsonObject.getString("lUrl");

                            // A local map, not HDPlayer's field. Remote streams never use the field
                            // headers, and a retry fetches them again.
                            Map<String, String> headers = new HashMap<>();

                            // An empty ua or ref adds no header. ua_key is still passed to
                            // setSource as the user agent, even when empty.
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
                            // The decoded h text must be a JSON object. An empty object adds no
                            // headers.
                            JSONObject headersJson = new JSONObject(h);
                            Iterator<String> keys = headersJson.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                // Android's getString turns numbers and booleans in h into their
                                // text form.
                                headers.put(key, headersJson.getString(key));
                            }

                            // org.json's getString turns a JSON null into the text "null", so that
                            // string counts as a missing link too.
                            if (TextUtils.isEmpty(link) || link.equals("null")) {
                                playerView.setError(getString(R.string.no_data_found_tap));
                                return;
                            }
                            // The method is matched case-sensitively, so HD or an empty string
                            // falls to the default branch.
                            switch (method) {
                                case "hd":
                                    // Needs at least two token parts: the first and second go into
                                    // the signed URL, along with the server-given IP and the
                                    // current GMT time.
                                    if (multitokenArray != null && multitokenArray.length() >= 2) {
                                        // Token parts are read with toString, so numeric parts
                                        // work as well as strings. The GMT timestamp is taken when
                                        // the response arrives, not when loadStream was called.
                                        playerView.setSource(Uri.parse(Utils.getStmAuth(link, multitokenArray.get(0).toString(), ip, multitokenArray.get(1).toString(), Utils.getGmtTimestamp())), ua_key, headers, drm, lUrl);
                                    } else {
                                        playerView.setError(getString(R.string.no_data_found_tap));
                                    }
                                    break;
                                case "wms":
                                    // Same guard and argument order as hd; only the signing helper
                                    // differs.
                                    if (multitokenArray != null && multitokenArray.length() >= 2) {
                                        playerView.setSource(Uri.parse(Utils.getWithWmsAuth(link, multitokenArray.get(0).toString(), ip, multitokenArray.get(1).toString(), Utils.getGmtTimestamp())), ua_key, headers, drm, lUrl);
                                    } else {
                                        playerView.setError(getString(R.string.no_data_found_tap));
                                    }
                                    break;
                                case "self":
                                    if (multitokenArray != null && multitokenArray.length() >= 2) {
                                        // For self, link is not a URL but Base64 text of a
                                        // comma-separated list of stream URLs.
                                        String url = new String(Base64.decode(StringDecoder.decode(link), Base64.NO_WRAP));
                                        // Token parts go in order: part 0 is the stream type, part
                                        // 1 is Base64 header JSON, part 2 is a request method code
                                        // and part 3 is Base64 params JSON.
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
                            // Parse failures show the same message as a non-ok status.
                            playerView.setError(getString(R.string.no_data_found_tap));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley sends network failures, timeouts after the retry and non-2xx HTTP
                        // statuses here, all with the connection message.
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
        // A queue comes from Utils on every call, and this class keeps no queue field.
        RequestQueue queue = Utils.newSingleRequestQueue(getApplicationContext());
        // With caching off, every lookup reaches the server instead of reusing an earlier answer
        // and its tokens.
        jsObjRequest.setShouldCache(false);
        // Volley's DefaultRetryPolicy here gives a 50 s timeout and one retry with backoff
        // multiplier 1, so the retry waits 50 000 + 50 000 × 1 = 100 000 ms. A dead server
        // therefore reaches the error listener only after about 150 s.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));
        queue.add(jsObjRequest);
    }

    // Sends the fetched source data to the server, which answers with the playable link.
    private void requestPlaybackLink(final String data, final String type, final String source, final String userAgent, final Map<String, String> headers, final boolean drm, final String lUrl) {

        // This can run well after loadStream, as the last self hop. When loading is already
        // showing, nothing changes here.
        playerView.showPlaybackButtons();
        if (! playerView.isLoadingVisible()) {
            playerView.setLoading(true);
        }

        // A POST is used so that Volley sends getParams as a form body, since Volley ignores
        // params on a GET. The signature header is the same one loadStream sends.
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
                                // A status other than ok keeps result at "null", which leads to
                                // the error view.
                                result = jsonObject.getString("link");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An empty link is not "null", so it still reaches setSource, as an empty
                        // URI.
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
                // type is the streamType token part, data is the raw body of the stream fetch, and
                // source is the whole comma-separated URL list.
                params.put("type", type);
                params.put("data", data);
                params.put("source", source);
                return params;
            }
        };
        RequestQueue queue = Utils.newSingleRequestQueue(getApplicationContext());
        jsObjRequest.setShouldCache(false);
        // Same 50 s timeout and single retry as loadStream, so this step can also take about 150 s
        // to fail.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));
        queue.add(jsObjRequest);
    }

    // Fetches the first of the comma-separated stream URLs with the given method, headers and params,
    // then passes the response on to be resolved into a playback link.
    private void requestStreamUrls(final String streamType, final String headersJson, final String requestMethod, final String paramsJson,
                                   final String streams, final String userAgent, final Map<String, String> headers, final boolean drm, final String lUrl) {

        // With streams "u1,u2", only u1 is fetched, yet "u1,u2" is passed on as the source. A
        // success passes the response body to requestPlaybackLink; any failure shows the
        // connection message.
        playerView.showPlaybackButtons();
        if (! playerView.isLoadingVisible()) {
            playerView.setLoading(true);
        }
        // Runs the same set-up that StartupTask.run runs at launch, this time right before the
        // stream fetch.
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
                // The map is rebuilt from paramsJson each time Volley asks. Invalid JSON gives an
                // empty map instead of an error, and with a GET method code Volley ignores the
                // params.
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
                // Invalid headersJson sends the fetch with no extra headers. These headers apply
                // only to this fetch; the header map later passed to setSource is a different map
                // and stays as it was.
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
        RequestQueue queue = Utils.newSingleRequestQueue(getApplicationContext());
        jsObjRequest.setShouldCache(false);
        // Same 50 s timeout and single retry as the other two requests.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));
        queue.add(jsObjRequest);
    }
}
