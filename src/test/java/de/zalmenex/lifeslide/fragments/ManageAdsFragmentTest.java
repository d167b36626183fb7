/*
 * Checks the signed-in user's ad list end to end against the test backend. One ad is created, and
 * the test waits for its card to show with the decoded image and zero counters. It then switches
 * the ad off through the card's switch and confirms on the server that its status became 0.
 * Tapping the card must open the editor with that ad's JSON, already off, and the floating button
 * must open the editor with no ad at all.
 */
package de.zalmenex.lifeslide.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.privinex.sdk.Await;

import de.zalmenex.lifeslide.Backend;
import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.Screens;
import de.zalmenex.lifeslide.activities.MainActivity;
import de.zalmenex.lifeslide.activities.PublishAdActivity;
import http.requests.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
// the list decodes the ads' images, which only the native graphics decode
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManageAdsFragmentTest {

    @Test
    public void listsTheUsersAdsWithTheirImagesSwitchesOneOffAndOpensTheEditorOrANewAd() throws Exception {
        Backend.account("admira");
        Backend.signIn("admira", "secret");
        String id = Backend.ad("bakery", Color.RED);
        MainActivity main = Screens.main(8);
        Screens.dismissShowcases(main);
        View root = main.getWindow().getDecorView();
        Await.until(() -> Screens.text(root, "bakery") != null);
        // The title's parent is the ad's card, so the image and the switch below are looked up
        // inside that one card and never in another ad's card.
        ViewGroup card = (ViewGroup) Screens.text(root, "bakery").getParent();
        ImageView image = card.findViewById(R.id.image);
        Await.until(() -> image.getDrawable() != null);
        // A pixel inside the bitmap must be the red the ad was created with, which proves the card
        // shows this ad's own decoded image.
        assertEquals(Color.RED, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10));
        // A new ad has no clicks or views yet, and the card shows both counters in one two-line
        // text.
        assertNotNull(Screens.text(root, "Clicks: 0/1000\nViews: 0"));

        CompoundButton status = card.findViewById(R.id.status);
        assertTrue(status.isChecked());
        status.performClick();
        // The switch goes through the server, so the test waits for the toast and does not read
        // the switch state at once.
        Await.until(() -> "Ad disabled.".equals(ShadowToast.getTextOfLatestToast()));
        // The server's own list of the user's ads holds only this ad, at index 0, and its status
        // must now read 0.
        assertEquals(0, JsonParser.parseString(Backend.call(new ApiRequest("/v0.5/ads/my/")).body)
            .getAsJsonArray().get(0).getAsJsonObject().get("status").getAsInt());

        Screens.tap(root, "bakery");
        Intent edit = Screens.started(PublishAdActivity.class);
        // The ad travels to the editor as a JSON string in the "ad" extra, so its id and status
        // are read back by parsing that string.
        assertEquals(id, JsonParser.parseString(edit.getStringExtra("ad")).getAsJsonObject().get("id").getAsString());
        assertEquals("the editor gets the ad as switched off", 0, JsonParser.parseString(edit.getStringExtra("ad")).getAsJsonObject().get("status").getAsInt());
        main.findViewById(R.id.fab).performClick();
        // A new ad starts the editor with no "ad" extra at all.
        assertNull(Screens.started(PublishAdActivity.class).getStringExtra("ad"));
    }
}
