/*
 * Stand-in for Glide (3.x on Central needs the unserved support Fragment classes): loads a drawable
 * resource into an ImageView, the one call the app makes.
 */
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

public class Glide {

    public static Glide with(Context context) {
        return new Glide();
    }

    public Request load(int resourceId) {
        return new Request(resourceId);
    }

    public static class Request {
        private final int resourceId;

        Request(int resourceId) {
            this.resourceId = resourceId;
        }

        public void into(ImageView view) {
            view.setImageResource(resourceId);
        }
    }
}
