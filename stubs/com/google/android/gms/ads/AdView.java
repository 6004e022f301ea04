// Stand-in for the ad library's banner view, which no registry here serves. It serves no ads:
// loadAd keeps the request, and the view shows the plain empty banner that its layout gives it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library's AdView starts an ad load here; this stub loads nothing.
     */
    public void loadAd(AdRequest request) {
        this.request = request;
    }
}
