// Stand-in for the ad SDK that com.facebook.ads.b, g and i belong to: no ad server is reached here.
package com.facebook.ads;

import android.net.Uri;
import android.widget.ImageView;

/**
 * A native ad, as far as its AdChoices badge reads it.
 */
public class o {

    private final String label;
    private final a_2 icon;
    private final String link;
    private final String token;
    private final boolean hidesBadge;
    private final b_2 settings;

    /**
     * hidesBadge: the ad asks for no badge, which holds unless showsBadge, the placement's
     * setting, overrides it.
     */
    public o(String label, a_2 icon, String link, String token, boolean hidesBadge, boolean showsBadge) {
        this.label = label;
        this.icon = icon;
        this.link = link;
        this.token = token;
        this.hidesBadge = hidesBadge;
        this.settings = new b_2(showsBadge);
    }

    public boolean d() {
        return hidesBadge;
    }

    public b_2 a() {
        return settings;
    }

    public String q() {
        return label;
    }

    public a_2 o() {
        return icon;
    }

    public String p() {
        return link;
    }

    public String w() {
        return token;
    }

    /**
     * Puts the icon's image from its URI into the view.
     */
    public static void a(a_2 icon, ImageView view) {
        view.setImageURI(Uri.parse(icon.uri));
    }

    /**
     * The badge icon: its URI, width and height in dp.
     */
    public static class a_2 {
        private final String uri;
        private final int width;
        private final int height;

        public a_2(String uri, int width, int height) {
            this.uri = uri;
            this.width = width;
            this.height = height;
        }

        public int b() {
            return width;
        }

        public int c() {
            return height;
        }
    }

    /**
     * The placement's settings for the ad.
     */
    public static class b_2 {
        private final boolean showsBadge;

        b_2(boolean showsBadge) {
            this.showsBadge = showsBadge;
        }

        public boolean h() {
            return showsBadge;
        }
    }
}
