/*
 * Immutable triple of id, icon resource and title for a chooser entry, with no logic of its own.
 */
package me.hd.streamz;

/** One entry of the player chooser grid. */
public class PlayerItem {

    private final int id;
    private final int iconRes;
    private final String title;

    public PlayerItem(int id, int iconRes, String title) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
