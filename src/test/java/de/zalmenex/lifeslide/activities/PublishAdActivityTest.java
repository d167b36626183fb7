/*
 * Tests of the ad publishing screen: creating an ad with picture, name, address, radius and place;
 * the map's address search and tap; editing and removing an existing ad; the order of the form
 * checks; and the size carousel with its prices. Native graphics mode lets the PNGs written and
 * fetched here decode to real pixels. open() prepares and builds the screen, and pickPicture()
 * answers the chooser and crop requests. openMap() and takePlace() pause the screen, run
 * MapActivity, then resume it, with the chosen place read from PublishAdFragment.selectedPosition.
 * myAds() reads the backend's stored ads back for assertions.
 */
package de.zalmenex.lifeslide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.ILocationManager;
import android.location.Location;
import android.location.LocationManager;
import android.location.provider.IGeocodeCallback;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privinex.sdk.Await;

import de.zalmenex.lifeslide.Backend;
import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.Screens;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.ManageAds;
import de.zalmenex.lifeslide.fragments.PublishAdFragment;
import http.requests.ApiRequest;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
// the form decodes the cropped picture and the ad's image, which only the native graphics decode
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishAdActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The user signs in, with fine location granted, and opens the ad screen with that intent. */
    private ActivityController<PublishAdActivity> open(String user, Intent intent) throws Exception {
        // Permission is granted before setup(), because the activity is created there.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A null user skips registering and sign-in, for tests that need no account or have signed
        // in already.
        if (user != null) {
            Backend.account(user);
            Backend.signIn(user, "secret");
        }
        ActivityController<PublishAdActivity> controller = Robolectric.buildActivity(PublishAdActivity.class,
            intent == null ? new Intent(app, PublishAdActivity.class) : intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    /** Taps the banner, picks a picture in the chooser and crops it: the crop writes a one-colour PNG where it was asked to. */
    private static void pickPicture(Activity activity, int color) throws Exception {
        activity.findViewById(R.id.adImage).performClick();
        // The chooser request is answered with a content uri, which makes the screen go on to the
        // crop request.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The bitmap takes its size from the crop's outputX and outputY and is written as PNG to
        // the path of the crop's "output" uri. The result intent can stay empty because the
        // picture is in that file.
        Bitmap picture = Bitmap.createBitmap(crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra("output")).getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the map from the ad screen, as a tap on its small map does. */
    private static MapActivity openMap(ActivityController<PublishAdActivity> publish) {
        publish.get().findViewById(R.id.icon_map).performClick();
        Intent intent = shadowOf(publish.get()).getNextStartedActivityForResult().intent;
        // The ad screen is paused and stopped while the map is on top. takePlace() restarts and
        // resumes it, which is when it picks up the chosen place.
        publish.pause().stop();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    /** Takes the map's place and returns to the ad screen. */
    private static void takePlace(MapActivity map, ActivityController<PublishAdActivity> publish) {
        // Tapping the location button finishes the map with its place.
        map.findViewById(R.id.loc).performClick();
        assertTrue(map.isFinishing());
        publish.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonArray myAds() {
        // Fetches the signed-in user's ads from the backend and parses the body as a JSON array.
        return JsonParser.parseString(Backend.call(new ApiRequest("/v0.5/ads/my/")).body).getAsJsonArray();
    }

    private static void tapPositive() {
        // Idling first lets the confirmation dialog be shown before its button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aNewAdIsCreatedWithItsPictureFieldsAndPlaceThenItsImageIsUploadedAndItsPageOpens() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        here.setTime(System.currentTimeMillis());
        // The last known GPS fix is set before opening, so the map starts there and the stored lat
        // and lon match it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ActivityController<PublishAdActivity> publish = open("adpia", null);
        PublishAdActivity activity = publish.get();
        pickPicture(activity, Color.GREEN);
        ((EditText) activity.findViewById(R.id.name)).setText("My Bakery");
        ((EditText) activity.findViewById(R.id.url)).setText("Bakery.example/Menu?Day=Mon");
        ((SeekBar) activity.findViewById(R.id.radio)).setProgress(100);
        assertNotNull(Screens.text(activity.getWindow().getDecorView(), "Worldwide"));
        // the map opens at the device's last location
        takePlace(openMap(publish), publish);

        // The 2000-views price stores max 2000 and opens the payment page for that view count.
        activity.findViewById(R.id.v2000).performClick();
        tapPositive();
        Await.until(activity::isFinishing);

        JsonObject ad = myAds().get(0).getAsJsonObject();
        assertEquals("My Bakery", ad.get("name").getAsString());
        assertEquals("http://bakery.example/Menu?Day=Mon", ad.get("url").getAsString());
        assertEquals(1, ad.get("type").getAsInt());
        assertEquals(50, ad.get("height").getAsInt());
        assertEquals(2000, ad.get("max").getAsInt());
        assertEquals(9999, ad.get("radio").getAsInt());
        assertEquals(48.8566, ad.get("lat").getAsDouble(), 1e-9);
        assertEquals(2.3522, ad.get("lon").getAsDouble(), 1e-9);
        String id = ad.get("id").getAsString();
        // After the ad is created, the payment page opens with the size, the views and the new ad
        // id.
        assertEquals("https://ads.adplatform.example/index.php?size=1&views=2000&id=" + id,
            shadowOf(app).getNextStartedActivity().getDataString());
        // The uploaded image is fetched by ad id. A green pixel proves the cropped picture was
        // sent.
        try (InputStream image = new URL("https://images.service.example/" + id).openStream()) {
            assertEquals(Color.GREEN, BitmapFactory.decodeStream(image).getPixel(0, 0));
        }
    }

    @Test
    public void theMapFindsTheAddressTheDevicesGeocoderAnswersMovesToATapAndHandsThatPlaceToTheAdScreen() throws Exception {
        ActivityController<PublishAdActivity> publish = open(null, null);
        MapActivity map = openMap(publish);
        Address square = new Address(Locale.GERMANY);
        square.setLatitude(52.52);
        square.setLongitude(13.41);
        square.setAddressLine(0, "Alexanderplatz 1");
        square.setAddressLine(1, "Berlin");
        // The map fragment's geocoder is read through reflection by its field name.
        Geocoder geocoder = ReflectionHelpers.getField(map.getSupportFragmentManager().findFragmentById(R.id.fragment_frame), "geocoder");
        shadowOf(geocoder).setFromLocation(List.of(square));
        // SDK 35's getFromLocationName(String, int) asks the location service past ShadowGeocoder: it answers here
        ReflectionHelpers.setField(geocoder, "mService", Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{ILocationManager.class}, (proxy, method, args) -> {
                ((IGeocodeCallback) args[1]).onResults(List.of(square));
                return null;
            }));
        EditText street = map.findViewById(R.id.street);
        street.setText("Alexanderplatz");
        map.findViewById(R.id.search).performClick();
        // The address lines are joined, each followed by a space.
        assertEquals("Alexanderplatz 1 Berlin ", street.getText().toString());

        Address next = new Address(Locale.GERMANY);
        next.setAddressLine(0, "Karl-Liebknecht-Str. 8");
        shadowOf(geocoder).setFromLocation(List.of(next));
        View view = map.findViewById(R.id.map);
        // The tap lands 100 pixels right of the map's centre. The reverse lookup now answers the
        // next address, and only the longitude moves east of 13.41.
        float x = view.getWidth() / 2f + 100;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("Karl-Liebknecht-Str. 8 ", street.getText().toString());

        takePlace(map, publish);
        // The chosen place is kept in a static field, so it can be read after the map has closed.
        LatLng place = PublishAdFragment.selectedPosition;
        assertEquals(52.52, place.latitude, 1e-6);
        assertTrue(place.longitude > 13.41 && place.longitude < 13.42);
    }

    @Test
    public void anAdOpenedForEditingShowsItsFieldsAndImageUpdatesItsNameAndUrlAndIsRemoved() throws Exception {
        Backend.account("adeda");
        Backend.signIn("adeda", "secret");
        // Creates an ad named kiosk with a blue image and returns its id.
        String id = Backend.ad("kiosk", Color.BLUE);
        Intent edit = new Intent(app, PublishAdActivity.class)
            .putExtra("ad", new Gson().toJson(new Gson().fromJson(myAds().get(0), ManageAds.class)));
        PublishAdActivity activity = open(null, edit).get();
        EditText name = activity.findViewById(R.id.name);
        EditText url = activity.findViewById(R.id.url);
        assertEquals("kiosk", name.getText().toString());
        assertEquals("http://kiosk.example", url.getText().toString());
        assertEquals("Worldwide", ((android.widget.TextView) activity.findViewById(R.id.radio_value)).getText().toString());
        // When editing, the radius is locked and the price buttons are hidden.
        assertFalse(activity.findViewById(R.id.radio).isEnabled());
        assertFalse(activity.findViewById(R.id.v1000).isShown());
        ImageView image = activity.findViewById(R.id.adImage);
        Await.until(() -> image.getDrawable() != null);
        // A blue pixel at (5, 5) shows the ad's image was loaded from the backend.
        assertEquals(Color.BLUE, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5));

        name.setText("Kiosk Nord");
        url.setText("http://kiosk-nord.example");
        Screens.tap(activity.getWindow().getDecorView(), "Update");
        Await.until(activity::isFinishing);
        JsonObject ad = myAds().get(0).getAsJsonObject();
        assertEquals("Kiosk Nord", ad.get("name").getAsString());
        assertEquals("http://kiosk-nord.example", ad.get("url").getAsString());

        PublishAdActivity again = open(null, edit).get();
        Screens.tap(again.getWindow().getDecorView(), "Remove");
        tapPositive();
        Await.until(again::isFinishing);
        assertEquals(0, myAds().size());
        // Removing the ad also deletes its image, so the image address answers 404.
        assertEquals(404, Backend.send("GET", "https://images.adplatform.example/" + id, null));
    }

    @Test
    public void publishingIsRefusedWithoutANameAPictureAnAddressOrAPlaceInThatOrder() throws Exception {
        PublishAdActivity activity = open("adria", null).get();
        assertFalse(activity.findViewById(R.id.update).isShown());
        View price = activity.findViewById(R.id.v1000);
        // Each click on a price runs the checks in order: name, picture, address, place. Each one
        // is filled in only after its toast is seen.
        price.performClick();
        assertEquals("Enter a name for your ad.", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.name)).setText("Shop");
        price.performClick();
        assertEquals("Pick an image for your ad.", ShadowToast.getTextOfLatestToast());
        pickPicture(activity, Color.RED);
        price.performClick();
        assertEquals("Enter the address your ad opens.", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.url)).setText("shop.example");
        price.performClick();
        assertEquals("Pick the position of your ad.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // No confirmation dialog was raised, and no ad was created.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, myAds().size());
    }

    /** Swipes the banner row horizontally by dx pixels. */
    private static void swipe(View list, float dx) {
        // The swipe is centred on the row: it runs from width/2 - dx/2 to width/2 + dx/2, so for a
        // width of 400 and dx of -200 it goes from 300 to 100. The 100 ms idle lets the row
        // settle.
        float x = list.getWidth() / 2f - dx / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void swipesCycleTheSizesWithTheirPricesAndPictureFormatAndTheRadiusStaysAtLeast5Km() throws Exception {
        PublishAdActivity activity = open(null, null).get();
        View root = activity.getWindow().getDecorView();
        View list = activity.findViewById(R.id.recycler_view);
        // Each left swipe moves to the next size, which must show its name and three prices. A
        // right swipe then goes back from Small to Large.
        String[][] sizes = {{"Medium", "$4,95", "$9,95", "$19,95"}, {"Large", "$7,95", "$15,95", "$29,95"}, {"Small", "$3,95", "$7,95", "$15,95"}};
        for (String[] size : sizes) {
            swipe(list, -200);
            for (String text : size) {
                assertNotNull(text, Screens.text(root, text));
            }
        }
        swipe(list, 200);
        assertNotNull(Screens.text(root, "Large"));
        assertNull(Screens.text(root, "Small"));
        assertNotNull(Screens.text(root, "$29,95"));

        activity.findViewById(R.id.adImage).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // With Large selected, the chooser uses request code 403 and the crop asks for aspectY 320
        // and outputY 1280.
        assertEquals(403, chooser.requestCode);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(320, crop.getIntExtra("aspectY", 0));
        assertEquals(1280, crop.getIntExtra("outputY", 0));

        SeekBar radius = activity.findViewById(R.id.radio);
        // Progress 2 is raised to the minimum of 5, shown as "5 km".
        radius.setProgress(2);
        assertEquals(5, radius.getProgress());
        assertNotNull(Screens.text(root, "5 km"));
    }
}
