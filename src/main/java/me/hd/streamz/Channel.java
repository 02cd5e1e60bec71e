/*
 * Immutable value holding one channel's fields as parsed by AppSettings.getChannels. It is
 * Serializable so that the services can receive it as the "data" intent extra.
 */
package me.hd.streamz;

import java.io.Serializable;

/**
 * One channel of the app data. player is the text of a JSON array that enables the players,
 * e.g. "[1,0,1]".
 */
public class Channel implements Serializable {

    private final int id;
    private final String title;
    private final String logo;
    private final String player;
    private final boolean radio;
    private final int quality;
    private final int type;

    /**
     * Takes the values as given; nothing is checked or defaulted here.
     */
    public Channel(int id, String title, String logo, String player, boolean radio, int quality, int type) {
        this.id = id;
        this.title = title;
        this.logo = logo;
        this.player = player;
        this.radio = radio;
        this.quality = quality;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    /**
     * Returns the raw array text, left for the caller to parse.
     */
    public String getPlayer() {
        return player;
    }

    public boolean isRadio() {
        return radio;
    }

    public int getQuality() {
        return quality;
    }

    public int getType() {
        return type;
    }
}
