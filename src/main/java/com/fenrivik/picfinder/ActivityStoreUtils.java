/*
 * Opens the app store from the given activity, either at a publisher listing or at one app's
 * details page, by starting an ACTION_VIEW intent in a new task. Each method tries the market: URI
 * first and then the same target as a web address; if neither has a handler, the call returns
 * quietly with no error.
 */
package com.fenrivik.picfinder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

public class ActivityStoreUtils {
  private static final String MOREAPPS = "market://search?q=pub:EXAMPLEDEV";
  private static final String MOREAPPS_WEB = "https://play.google.com/store/apps/developer?id=EXAMPLEDEV";
  private static final String RATEAPPS = "market://details?id=com.example.picfinder";
  private static final String RATEAPPS_WEB = "http://play.google.com/store/apps/details?id=com.example.picfinder";

  /**
   * Private so the class is used only through its static methods.
   */
  private ActivityStoreUtils() {
  }

  public static void gotoMoreApps(AppCompatActivity activity) {
    try {
      Uri uri = Uri.parse(MOREAPPS);
      Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
      goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(goToMarket);
    } catch (ActivityNotFoundException anfe) {
      // Reached when no installed app handles the market: URI, so the web address is tried next.
      try {
        Uri uri = Uri.parse(MOREAPPS_WEB);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(goToMarket);
      } catch (ActivityNotFoundException anfe2) {
      }
    }
  }

  public static void gotoRateApps(AppCompatActivity activity) {
    try {
      Uri uri = Uri.parse(RATEAPPS);
      Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
      goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(goToMarket);
    } catch (ActivityNotFoundException anfe) {
      try {
        Uri uri = Uri.parse(RATEAPPS_WEB);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(goToMarket);
      } catch (ActivityNotFoundException anfe2) {
      }
    }
  }
}
