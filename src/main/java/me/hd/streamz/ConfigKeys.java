package me.hd.streamz;

/**
 * Base64 of the built-in server base and of the paths that getServerUrl appends for ids 1 to 5.
 */
public class ConfigKeys {
    // https://streaming-app.example/
    static final String encodedBaseUrl = "aHR0cHM6Ly9zdHJlYW1pbmctYXBwLmV4YW1wbGUv";
    // api/data
    static final String encodedPath1 = "YXBpL2RhdGE=";
    // api/stream?id=
    static final String encodedPath2 = "YXBpL3N0cmVhbT9pZD0=";
    // api/message?text=
    static final String encodedPath3 = "YXBpL21lc3NhZ2U/dGV4dD0=";
    // api/report?id=
    static final String encodedPath4 = "YXBpL3JlcG9ydD9pZD0=";
    // api/link
    static final String encodedPath5 = "YXBpL2xpbms=";
}
