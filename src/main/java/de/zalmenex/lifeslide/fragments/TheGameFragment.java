/*
 * Shows a bidding game: a ticker with the game's total, the current winner, a countdown to the
 * game's end and a list of bids, and lets the user place a bid over a number range through a
 * dialog. onCreateView builds the views, wires two identical bid dialogs (opened from the
 * empty-list text and from the pulsing circle) and starts a one-item showcase on the total ticker.
 * fetchGame loads the game and refills the shared bids list, the ticker, the winner text and the
 * countdown on the UI thread. onResume calls fetchGame only after the showcase has fired, and a
 * successful bid calls it again. The list and the countdown timer are fields shared by all of
 * these paths.
 */
package de.zalmenex.lifeslide.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.robinhood.ticker.TickerView;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.MainActivity;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.activities.callbacks.ShowcaseCallbacks;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.TheGame;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.TheGameInfo;
import de.zalmenex.lifeslide.adapters.TheGameAdapter;
import de.zalmenex.lifeslide.core.ApiSession;
import de.zalmenex.lifeslide.core.ToastHelper;

import http.ApiClient;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.requests.ApiRequest;
import http.requests.ApiPostRequest;
import http.types.ResultCode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The host activity is cast to ResultCallbacks and ShowcaseCallbacks in several callbacks, so it
 * must implement both interfaces or those casts throw ClassCastException.
 */
public class TheGameFragment extends Fragment {

    RecyclerView        bidList;
    TheGameAdapter      bidAdapter;
    Activity            activity;
    TextView            emptyText;
    TickerView          totalTicker;
    TextView            timeText;
    /**
     * At most one timer updates timeText: fetchGame cancels the previous one before starting a new
     * one, and onDestroyView cancels it so ticks stop once the view is gone.
     */
    CountDownTimer      timeCountdown;
    TextView            winnerText;

    /**
     * The list handed to TheGameAdapter in onCreateView; fetchGame clears and refills this same
     * instance and never reassigns it, so the adapter keeps seeing the updated contents.
     */
    ArrayList<TheGame>  bids             = new ArrayList<>();
    private uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence showcase;
    /**
     * Set from the last successful fetchGame response; the bid dialogs show it in their hint until
     * a focus change replaces it with a locally computed number. It is 0 before any fetch has
     * succeeded.
     */
    int                 price;
    private LinearLayoutManager layoutManager;
    ApiClient           client;

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState ) {

        final View rootView = inflater.inflate( R.layout.fragment_the_game, container, false );
        activity = getActivity();

        // A new client is created each time the view is built; fetchGame and both bid dialogs send
        // their requests through it, so onCreateView must run before either is used.
        client = ApiClient.create( getContext(), "https://api.bidgame.example/" );

        layoutManager = new LinearLayoutManager(getContext());
        // The adapter gets a reference to the fragment and to the shared bids list, which
        // fetchGame mutates in place before calling notifyDataSetChanged.
        bidAdapter = new TheGameAdapter( this, bids );

        bidList = (RecyclerView) rootView.findViewById( R.id.valid );
        bidList.setHasFixedSize( true );
        bidList.setLayoutManager( layoutManager );
        bidList.setAdapter( bidAdapter );

        emptyText = (TextView) rootView.findViewById( R.id.empty );
        totalTicker = (TickerView) rootView.findViewById( R.id.total );
        // The ticker can only scroll through the characters in this list, so the game total must
        // be shown as plain digits.
        String numList = "0123456789";
        totalTicker.setCharacterLists( numList );
        // The ticker starts at 1500 and keeps it until the showcase replays it or fetchGame writes
        // the real amount.
        totalTicker.setText( "1500" );
        winnerText = (TextView) rootView.findViewById( R.id.winner );
        timeText = (TextView) rootView.findViewById( R.id.time );
        // The countdown text starts at zero hours, minutes and seconds and is overwritten every
        // second once fetchGame starts a timer.
        timeText.setText( getString( R.string.fragment_the_game_time ) + " 00:00:00" );

        // Tapping the empty-list text opens the bid dialog, in which the user picks a range
        // from..to and a step each; the same dialog is also built by the circle's click listener
        // below.
        emptyText.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {

                AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );

                LayoutInflater adbFactory = LayoutInflater.from( getContext() );
                // The dialog layout is inflated against the window's root view only to get proper
                // layout parameters; attachToRoot is false, so builder.setView adds it to the
                // dialog instead.
                View bidView = adbFactory.inflate( R.layout.alert_bid, (ViewGroup) getActivity().getWindow().getDecorView().getRootView(), false );

                final EditText fromEdit = (EditText) bidView.findViewById( R.id.from );
                final EditText toEdit = (EditText) bidView.findViewById( R.id.to );
                final EditText eachEdit = (EditText) bidView.findViewById( R.id.each );
                final TextView hintText = (TextView) bidView.findViewById( R.id.hint );

                builder.setView( bidView );

                // Until a field loses focus, the hint shows the price from the last fetchGame, not
                // a value computed from the fields.
                hintText.setText( getString( R.string.alert_the_game_title_1 ) + " "
                        + price + " " + getString( R.string.alert_the_game_title_2 ) );

                fromEdit.addTextChangedListener( new TextWatcher() {
                    @Override
                    public void beforeTextChanged( CharSequence charSequence, int i, int i1, int i2 ) {
                    }

                    @Override
                    public void onTextChanged( CharSequence charSequence, int i, int i1, int i2 ) {
                    }

                    @Override
                    public void afterTextChanged( Editable editable ) {
                        // An emptied from field is reset to "1" at once and focus moves on to the
                        // to field. The setText call runs this watcher again, but the text is then
                        // "1", so it does not loop.
                        if( editable.toString().isEmpty() ) {
                            fromEdit.setText( "1" );
                            toEdit.requestFocus();
                        }
                    }
                } );

                fromEdit.setOnFocusChangeListener( new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange( View v, boolean hasFocus ) {

                        // Checks run only when the field loses focus, not while the user is
                        // typing.
                        if( hasFocus ) {
                            return;
                        }
                        try {
                            if( !toEdit.getText().toString().isEmpty() &&
                                    !fromEdit.getText().toString().isEmpty() &&
                                    !eachEdit.getText().toString().isEmpty() ) {
                                // Hint formula: ((to - from) + 1) / each in integer division, then
                                // times 2 times 1.1, floored. Example from 1, to 10, each 3: 10 /
                                // 3 = 3, 3 * 2 * 1.1 = 6.6, shown as 6.
                                hintText.setText( getString( R.string.alert_the_game_title_1 ) + " " +
                                        (int) Math.floor( (((Integer.parseInt( toEdit.getText().toString() ) - Integer.parseInt( fromEdit.getText().toString() ) )+1) / Integer.parseInt( eachEdit.getText().toString() )) * 2 * 1.1 ) + " " + getString( R.string.alert_the_game_title_2 ) );
                            }
                        } catch( Exception e ) {
                            // Any parse failure, such as a number too large for an int, resets all
                            // three fields to "1"; the hint then becomes ((1 - 1) + 1) / 1 * 2 *
                            // 1.1 = 2.2, shown as 2.
                            e.printStackTrace();
                            fromEdit.setText( "1" );
                            toEdit.setText( "1" );
                            eachEdit.setText( "1" );
                            hintText.setText( getString( R.string.alert_the_game_title_1 ) + " " +
                                    (int) Math.floor( (((Integer.parseInt( toEdit.getText().toString() ) - Integer.parseInt( fromEdit.getText().toString() ) )+1) / Integer.parseInt( eachEdit.getText().toString() )) * 2 * 1.1 ) + " " + getString( R.string.alert_the_game_title_2 ) );
                        }
                    }
                } );

                toEdit.setOnFocusChangeListener( new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange( View v, boolean hasFocus ) {

                        if( hasFocus ) {
                            return;
                        }
                        try {

                            // The range is kept ordered by pulling from down to to: from 8 and to
                            // 3 leave both fields at 3. Both empty checks are evaluated before
                            // parseInt, so an empty field never reaches the parse.
                            if( !toEdit.getText().toString().equals( "" ) && !fromEdit.getText().toString().equals( "" ) && Integer.parseInt( toEdit.getText().toString() ) < Integer.parseInt( fromEdit.getText().toString() ) ) {
                                fromEdit.setText( toEdit.getText().toString() );
                            }

                            if( !toEdit.getText().toString().isEmpty() &&
                                    !fromEdit.getText().toString().isEmpty() &&
                                    !eachEdit.getText().toString().isEmpty() ) {
                                hintText.setText( getString( R.string.alert_the_game_title_1 ) + " " +
                                        (int) Math.floor( (((Integer.parseInt( toEdit.getText().toString() ) - Integer.parseInt( fromEdit.getText().toString() ) )+1) / Integer.parseInt( eachEdit.getText().toString() )) * 2 * 1.1 ) + " " + getString( R.string.alert_the_game_title_2 ) );
                            }
                        } catch( Exception e ) {
                            e.printStackTrace();
                            fromEdit.setText( "1" );
                            toEdit.setText( "1" );
                            eachEdit.setText( "1" );
                            hintText.setText( getString( R.string.alert_the_game_title_1 ) + " " +
                                    (int) Math.floor( (((Integer.parseInt( toEdit.getText().toString() ) - Integer.parseInt( fromEdit.getText().toString() ) )+1) / Integer.parseInt( eachEdit.getText().toString() )) * 2 * 1.1 ) + " " + getString( R.string.alert_the_game_title_2 ) );
                        }
                    }
                } );

                eachEdit.setOnFocusChangeListener( new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange( View v, boolean hasFocus ) {

                        if( hasFocus ) {
                            return;
                        }
                        try {

                            // The step is clamped to 1..100: empty, 0 or -5 become 1, and 250
                            // becomes 100. The || short-circuits, so an empty field is never
                            // parsed here.
                            if( eachEdit.getText().toString().equals( "" ) || Integer.parseInt( eachEdit.getText().toString() ) <= 0 ) {
                                eachEdit.setText( "1" );
                            }

                            if( Integer.parseInt( eachEdit.getText().toString() ) > 100 ) {
                                eachEdit.setText( "100" );
                            }

                            if( !toEdit.getText().toString().isEmpty() &&
                                    !fromEdit.getText().toString().isEmpty() &&
                                    !eachEdit.getText().toString().isEmpty() ) {
                                hintText.setText( getString( R.string.alert_the_game_title_1 ) + " " +
                                        (int) Math.floor( (((Integer.parseInt( toEdit.getText().toString() ) - Integer.parseInt( fromEdit.getText().toString() ))+1) / Integer.parseInt( eachEdit.getText().toString() )) * 2 * 1.1 ) + " " + getString( R.string.alert_the_game_title_2 ) );
                            }
                        } catch( Exception e ) {
                            e.printStackTrace();
                            fromEdit.setText( "1" );
                            toEdit.setText( "1" );
                            eachEdit.setText( "1" );
                            hintText.setText( getString( R.string.alert_the_game_title_1 ) + " " +
                                    (int) Math.floor( (((Integer.parseInt( toEdit.getText().toString() ) - Integer.parseInt( fromEdit.getText().toString() ))+1) / Integer.parseInt( eachEdit.getText().toString() )) * 2 * 1.1 ) + " " + getString( R.string.alert_the_game_title_2 ) );
                        }
                    }
                } );

                try {
                    // onClick already runs on the UI thread, so runOnUiThread runs this Runnable
                    // at once; it receives the activity and the from field, and any exception it
                    // throws is printed and the dialog still opens.
                    activity.runOnUiThread( new ApiSession.LuckyNumber( activity, fromEdit ) );
                } catch( Exception e ) {
                    e.printStackTrace();
                }

                builder.setPositiveButton(R.string.fragment_the_game_lucky, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick( DialogInterface dialog, int which ){
                        // The dialog is closed before the input is checked, so a bad entry ends in
                        // a toast, not a dialog left open.
                        dialog.dismiss();
                        // Only an empty from field skips sending. An empty or non-numeric to or
                        // each makes parseInt throw, which lands in the catch below and shows the
                        // game error toast without sending anything.
                        if( !fromEdit.getText().toString().isEmpty() ) {
                            try {

                                final int from = Integer.parseInt( fromEdit.getText().toString() );
                                final int to = Integer.parseInt( toEdit.getText().toString() );
                                final int each = Integer.parseInt( eachEdit.getText().toString() );

                                // The request body is a JSON object with the three integers, e.g.
                                // {"from":1,"to":10,"each":3}; the key order in the string is not
                                // fixed.
                                JSONObject idObject = new JSONObject();
                                idObject.put( "from", from );
                                idObject.put( "to", to );
                                idObject.put( "each", each );

                                ApiPostRequest request = new ApiPostRequest( "/v1.0.0/thegame/", idObject.toJSONString() );
                                // This POST is sent without requiring a login, unlike what the
                                // field's name implies for requests that set it.
                                request.needLogin = false;
                                // Responses are routed by status code: 200 for a placed bid, 402
                                // for insufficient funds, and ResultCode.OTHERWISE for every other
                                // outcome.
                                request.addCallback( 200, new ResponseCallback() {
                                    @Override
                                    public void onResponse( ApiResponse response ) throws Exception {

                                        // The body is parsed before the pause so that a malformed
                                        // body throws from onResponse and no UI update is posted.
                                        final Map<String, Object> object = (Map<String, Object>) new JSONParser().parse( response.body );

                                        try {
                                            // Blocks whichever thread delivers the response for
                                            // one second before the list is reloaded; an interrupt
                                            // only cuts the wait short.
                                            Thread.sleep( 1000 );
                                        } catch( InterruptedException e ) {
                                            e.printStackTrace();
                                        }

                                        // View changes are posted with runOnUiThread, so they do
                                        // not depend on which thread calls onResponse.
                                        activity.runOnUiThread( new Runnable() {
                                            @Override
                                            public void run() {

                                                // fetchGame starts a new request and returns at
                                                // once; the scroll to the top is queued with post so
                                                // it runs after the current UI work, not inline.
                                                fetchGame();
                                                bidList.post( new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        bidList.scrollToPosition(0);
                                                    }
                                                });

                                                // The toast prefixes the message with the value of
                                                // "success" from the body in parentheses, or
                                                // "(null)" when the key is absent.
                                                Toast.makeText( activity, "(" + object.get( "success" ) + ") " + activity.getString( R.string.fragment_the_game_success ), Toast.LENGTH_LONG ).show();
                                            }
                                        } );
                                    }
                                } );
                                request.addCallback( 402, new ResponseCallback() {
                                    @Override
                                    public void onResponse( ApiResponse response ) throws Exception {
                                        activity.runOnUiThread( new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastHelper.showToast( activity, R.string.fragment_instant_payment_no_funds );
                                            }
                                        } );
                                    }
                                } );
                                request.addCallback( ResultCode.OTHERWISE, new ResponseCallback() {
                                    @Override
                                    public void onResponse( ApiResponse response ) throws Exception {
                                        activity.runOnUiThread( new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastHelper.showToast( activity, R.string.fragment_the_game_error );
                                            }
                                        } );
                                    }
                                } );

                                // Callbacks are registered before execute, so every status the
                                // request can end with already has a handler when it is sent.
                                client.execute( request, false );
                            } catch( Exception e ) {
                                e.printStackTrace();
                                ToastHelper.showToast( activity, R.string.fragment_the_game_error );
                            }

                        }
                    }
                } );
                // Runs whenever the dialog closes, whether through the positive button or by being
                // cancelled.
                builder.setOnDismissListener( new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss( DialogInterface dialog ){
                        ApiSession.checkSession( getActivity() );
                    }
                } );

                builder.show();
            }
        } );

        // The pulse animation is started once on the circle and its view also gets the second bid
        // dialog below.
        final RelativeLayout circle = (RelativeLayout) rootView.findViewById( R.id.circle );
        final Animation pulse = AnimationUtils.loadAnimation( getContext(), R.anim.heart_pulse );
        circle.startAnimation( pulse );

        // Builds the same bid dialog as the empty-list text, with the same field rules, hint
        // formula and request; a change to one copy must be repeated in the other to keep both
        // entry points alike.
        rootView.findViewById( R.id.circle ).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {

                AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );

                final LayoutInflater adbFactory = LayoutInflater.from( getContext() );
                final View bidView = adbFactory.inflate( R.layout.alert_bid, (ViewGroup) getActivity().getWindow().getDecorView().getRootView(), false );

                final EditText fromEdit = (EditText) bidView.findViewById( R.id.from );
                final EditText toEdit = (EditText) bidView.findViewById( R.id.to );
                final EditText eachEdit = (EditText) bidView.findViewById( R.id.each );
                final TextView hintText = (TextView) bidView.findViewById( R.id.hint );

                builder.setView( bidView );

                hintText.setText( getString( R.string.alert_the_game_title_1 ) + " "
                        + price + " " + getString( R.string.alert_the_game_title_2 ) );

                fromEdit.addTextChangedListener( new TextWatcher() {
                    @Override
                    public void beforeTextChanged( CharSequence charSequence, int i, int i1, int i2 ) {
                    }

                    @Override
                    public void onTextChanged( CharSequence charSequence, int i, int i1, int i2 ) {
                    }

                    @Override
                    public void afterTextChanged( Editable editable ) {
                        // As in the first dialog, an emptied from field becomes "1" and focus
                        // jumps to the to field.
                        if( editable.toString().isEmpty() ) {
                            fromEdit.setText( "1" );
                            toEdit.requestFocus();
                        }
                    }
                } );

                fromEdit.setOnFocusChangeListener( new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange( View v, boolean hasFocus ) {

                        if( hasFocus ) {
                            return;
                        }
                        try {
                            if( !toEdit.getText().toString().isEmpty() &&
                                    !fromEdit.getText().toString().isEmpty() &&
                                    !eachEdit.getText().toString().isEmpty() ) {
                                hintText.setText( getString( R.string.alert_the_game_title_1 ) + " " +
                                        (int) Math.floor( (((Integer.parseInt( toEdit.getText().toString() ) - Integer.parseInt( fromEdit.getText().toString() ) )+1) / Integer.parseInt( eachEdit.getText().toString() )) * 2 * 1.1 ) + " " + getString( R.string.alert_the_game_title_2 ) );
                            }
                        } catch( Exception e ) {
                            e.printStackTrace();
                            fromEdit.setText( "1" );
                            toEdit.setText( "1" );
                            eachEdit.setText( "1" );
                            hintText.setText( getString( R.string.alert_the_game_title_1 ) + " " +
                                    (int) Math.floor( (((Integer.parseInt( toEdit.getText().toString() ) - Integer.parseInt( fromEdit.getText().toString() ) )+1) / Integer.parseInt( eachEdit.getText().toString() )) * 2 * 1.1 ) + " " + getString( R.string.alert_the_game_title_2 ) );
                        }
                    }
                } );

                toEdit.setOnFocusChangeListener( new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange( View v, boolean hasFocus ) {

                        if( hasFocus ) {
                            return;
                        }
                        try {

                            // Keeps from at or below to by copying to into from, the same rule as
                            // the first dialog.
                            if( !toEdit.getText().toString().equals( "" ) && !fromEdit.getText().toString().equals( "" ) && Integer.parseInt( toEdit.getText().toString() ) < Integer.parseInt( fromEdit.getText().toString() ) ) {
                                fromEdit.setText( toEdit.getText().toString() );
                            }

                            if( !toEdit.getText().toString().isEmpty() &&
                                    !fromEdit.getText().toString().isEmpty() &&
                                    !eachEdit.getText().toString().isEmpty() ) {
                                hintText.setText( getString( R.string.alert_the_game_title_1 ) + " " +
                                        (int) Math.floor( (((Integer.parseInt( toEdit.getText().toString() ) - Integer.parseInt( fromEdit.getText().toString() ) )+1) / Integer.parseInt( eachEdit.getText().toString() )) * 2 * 1.1 ) + " " + getString( R.string.alert_the_game_title_2 ) );
                            }
                        } catch( Exception e ) {
                            e.printStackTrace();
                            fromEdit.setText( "1" );
                            toEdit.setText( "1" );
                            eachEdit.setText( "1" );
                            hintText.setText( getString( R.string.alert_the_game_title_1 ) + " " +
                                    (int) Math.floor( (((Integer.parseInt( toEdit.getText().toString() ) - Integer.parseInt( fromEdit.getText().toString() ) )+1) / Integer.parseInt( eachEdit.getText().toString() )) * 2 * 1.1 ) + " " + getString( R.string.alert_the_game_title_2 ) );
                        }
                    }
                } );

                eachEdit.setOnFocusChangeListener( new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange( View v, boolean hasFocus ) {

                        if( hasFocus ) {
                            return;
                        }
                        try {

                            // The step is again clamped to 1..100 before the hint is recomputed.
                            if( eachEdit.getText().toString().equals( "" ) || Integer.parseInt( eachEdit.getText().toString() ) <= 0 ) {
                                eachEdit.setText( "1" );
                            }

                            if( Integer.parseInt( eachEdit.getText().toString() ) > 100 ) {
                                eachEdit.setText( "100" );
                            }

                            if( !toEdit.getText().toString().isEmpty() &&
                                    !fromEdit.getText().toString().isEmpty() &&
                                    !eachEdit.getText().toString().isEmpty() ) {
                                hintText.setText( getString( R.string.alert_the_game_title_1 ) + " " +
                                        (int) Math.floor( (((Integer.parseInt( toEdit.getText().toString() ) - Integer.parseInt( fromEdit.getText().toString() ))+1) / Integer.parseInt( eachEdit.getText().toString() )) * 2 * 1.1 ) + " " + getString( R.string.alert_the_game_title_2 ) );
                            }
                        } catch( Exception e ) {
                            e.printStackTrace();
                            fromEdit.setText( "1" );
                            toEdit.setText( "1" );
                            eachEdit.setText( "1" );
                            hintText.setText( getString( R.string.alert_the_game_title_1 ) + " " +
                                    (int) Math.floor( (((Integer.parseInt( toEdit.getText().toString() ) - Integer.parseInt( fromEdit.getText().toString() ))+1) / Integer.parseInt( eachEdit.getText().toString() )) * 2 * 1.1 ) + " " + getString( R.string.alert_the_game_title_2 ) );
                        }
                    }
                } );

                try {
                    // Runs immediately because the click is handled on the UI thread; failures are
                    // printed and do not stop the dialog from showing.
                    activity.runOnUiThread( new ApiSession.LuckyNumber( activity, fromEdit ) );
                } catch( Exception e ) {
                    e.printStackTrace();
                }

                builder.setPositiveButton(R.string.fragment_the_game_lucky, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick( DialogInterface dialog, int which ){
                        dialog.dismiss();
                        if( !fromEdit.getText().toString().isEmpty() ) {
                            try {

                                final int from = Integer.parseInt( fromEdit.getText().toString() );
                                final int to = Integer.parseInt( toEdit.getText().toString() );
                                final int each = Integer.parseInt( eachEdit.getText().toString() );

                                JSONObject idObject = new JSONObject();
                                idObject.put( "from", from );
                                idObject.put( "to", to );
                                idObject.put( "each", each );

                                // Same endpoint, body and callbacks as the first dialog's request.
                                ApiPostRequest request = new ApiPostRequest( "/v1.0.0/thegame/", idObject.toJSONString() );
                                request.needLogin = false;
                                request.addCallback( 200, new ResponseCallback() {
                                    @Override
                                    public void onResponse( ApiResponse response ) throws Exception {

                                        final Map<String, Object> object = (Map<String, Object>) new JSONParser().parse( response.body );

                                        try {
                                            Thread.sleep( 1000 );
                                        } catch( InterruptedException e ) {
                                            e.printStackTrace();
                                        }

                                        activity.runOnUiThread( new Runnable() {
                                            @Override
                                            public void run() {

                                                fetchGame();
                                                bidList.post( new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        bidList.scrollToPosition(0);
                                                    }
                                                });

                                                Toast.makeText( activity, "(" + object.get( "success" ) + ") " + activity.getString( R.string.fragment_the_game_success ), Toast.LENGTH_LONG ).show();
                                            }
                                        } );
                                    }
                                } );
                                request.addCallback( 402, new ResponseCallback() {
                                    @Override
                                    public void onResponse( ApiResponse response ) throws Exception {
                                        activity.runOnUiThread( new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastHelper.showToast( activity, R.string.fragment_instant_payment_no_funds );
                                            }
                                        } );
                                    }
                                } );
                                request.addCallback( ResultCode.OTHERWISE, new ResponseCallback() {
                                    @Override
                                    public void onResponse( ApiResponse response ) throws Exception {
                                        activity.runOnUiThread( new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastHelper.showToast( activity, R.string.fragment_the_game_error );
                                            }
                                        } );
                                    }
                                } );

                                client.execute( request, false );
                            } catch( Exception e ) {
                                e.printStackTrace();
                                ToastHelper.showToast( activity, R.string.fragment_the_game_error );
                            }

                        }
                    }
                } );
                builder.setOnDismissListener( new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss( DialogInterface dialog ){
                        ApiSession.checkSession( getActivity() );
                    }
                } );

                builder.show();
            }
        } );

        // Reads the mask colour from the theme attribute showcase_mask; with resolveRefs true,
        // data holds the resolved colour value.
        TypedValue typedvalueattr = new TypedValue();
        activity.getTheme().resolveAttribute( R.attr.showcase_mask, typedvalueattr, true );
        int color = typedvalueattr.data;

        uk.co.deanwild.materialshowcaseview.ShowcaseConfig sc = new uk.co.deanwild.materialshowcaseview.ShowcaseConfig();
        // Each showcase item appears 200 ms after it is scheduled, drawn over a mask in the theme
        // colour.
        sc.mDelay = 200;
        sc.mMaskColour = color;

        // The sequence id joins a fixed prefix, the login id stored in LifeSlideLoginPreferences
        // (or "0" when none is stored) and this class name, so whether the sequence has already
        // been shown is tracked per stored login and per fragment class.
        showcase = new uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence( activity, "jk56kfadh5asd" + getContext().getSharedPreferences( "LifeSlideLoginPreferences", Context.MODE_PRIVATE ).getString( "LOGIN_CREDENTIALS_ID", "0" ) + getClass().getName() );
        showcase.mConfig = sc;
        showcase.mOnItemShownListener = new uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow( uk.co.deanwild.materialshowcaseview.MaterialShowcaseView showcaseView, int position ) {
                // let a tap anywhere dismiss the showcase item
                try {
                    // setDismissOnTouch is looked up as a declared method and forced accessible;
                    // if the lookup or the call fails, the exception is printed and the item keeps
                    // its default dismiss behaviour.
                    Method m = showcaseView.getClass().getDeclaredMethod( "setDismissOnTouch", boolean.class );
                    m.setAccessible( true );
                    m.invoke( showcaseView, Boolean.TRUE );
                } catch( Exception e ) {
                    e.printStackTrace();
                }

                // The sequence has a single item, at position 0. Showing it tells the host that
                // the showcase is complete, asks it to refresh, and replays the ticker from 0 to
                // 1500 over 1500 ms.
                if (position == 0) {
                    ((ShowcaseCallbacks) activity).onShowcaseCompleted();
                    ((ResultCallbacks) activity).onRefresh();
                    totalTicker.setText( "0" );
                    totalTicker.setAnimationDuration( 1500 );
                    // Turning every digit of 0 into "0" gives "0"; setting that and then "1500"
                    // makes the ticker scroll from zero up to 1500.
                    totalTicker.setText( Integer.toString( 0 ).replaceAll( "[0-9]", "0" ) );
                    totalTicker.setText( Integer.toString( 1500 ) );
                }
            }
        };
        showcase.mOnItemDismissedListener = new uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss( uk.co.deanwild.materialshowcaseview.MaterialShowcaseView showcaseView ) {

                // instance is a static field that may be null, and it is only used when set.
                if (MainActivity.instance != null) {
                    MainActivity.instance.onShowcaseSkipped();
                }
            }
        };
        // The one showcase item points at the total ticker and shows the short game explanation
        // with a confirm button.
        showcase.addSequenceItem( totalTicker, getString( R.string.showcase_fragment_the_game_short ), getString( R.string.showcase_got_it ) );
        showcase.start();

        // Without this the framework would not call onCreateOptionsMenu, and the help item would
        // not appear.
        setHasOptionsMenu( true );

        return rootView;
    }

    /**
     * Loads the game state and applies it to the views on the UI thread. It is called from
     * onResume after the showcase has fired and after each successful bid; each call sends a new
     * request through client.
     */
    final void fetchGame() {

        final ApiRequest request = new ApiRequest( "/v1.0.0/thegame/" );
        request.addCallback( 200, new ResponseCallback() {
            private final boolean retry = false;
            @Override
            public void onResponse( ApiResponse response ) {

                // The body is mapped onto TheGameInfo with Gson; price is written on the
                // delivering thread before anything is posted, so a dialog opened afterwards shows
                // the new price.
                final TheGameInfo info = new GsonBuilder().create().fromJson( response.body, TheGameInfo.class );
                price = info.getPrice();
                activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        // A game that arrives after the fragment has left has nothing to show.
                        if( !isAdded() ) {
                            return;
                        }
                        try {

                            // The list is emptied and refilled below in place, so the adapter and
                            // the empty-text check see exactly the bids from this response.
                            bids.clear();

                            // Setting a same-length string of zeros first makes each digit column
                            // scroll up from 0: an amount of 2345 is shown as "0000" and then
                            // animated to "2345".
                            totalTicker.setText( Integer.toString( info.getAmount() ).replaceAll( "[0-9]", "0" ) );
                            totalTicker.setText( Integer.toString( info.getAmount() ) );

                            // The winner text has two lines: the first string, then the username,
                            // the second string and the number after "#".
                            winnerText.setText( getString( R.string.fragment_the_game_winner_1 ) + "\n" + info.getUsername() + " " + getString( R.string.fragment_the_game_winner_2 ) + " #" + info.getNumber() );

                            if( !retry ) {
                                // Cancelling the old timer before starting a new one prevents two
                                // timers from alternately writing timeText after repeated fetches.
                                if( timeCountdown != null ) timeCountdown.cancel();
                                // getDate is treated as the remaining seconds; multiplying by the
                                // long 1000L keeps large values from overflowing int, e.g.
                                // 3,000,000 s becomes 3,000,000,000 ms.
                                timeCountdown = new CountDownTimer( info.getDate() * 1000L, 1000 ) {
                                    public void onTick( long millisUntilFinished ) {
                                        // Hours are not wrapped at 24 while minutes and seconds
                                        // are taken modulo 60: 3,725,000 ms shows 01:02:05 and
                                        // 90,000,000 ms shows 25:00:00.
                                        timeText.setText( getString( R.string.fragment_the_game_time ) + " "  + String.format( "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours( millisUntilFinished ),
                                                TimeUnit.MILLISECONDS.toMinutes( millisUntilFinished ) % TimeUnit.HOURS.toMinutes( 1 ),
                                                TimeUnit.MILLISECONDS.toSeconds( millisUntilFinished ) % TimeUnit.MINUTES.toSeconds( 1 ) ) );
                                    }
                                    // Nothing is done at the end, so the text keeps whatever the
                                    // last tick wrote.
                                    public void onFinish() {
                                    }
                                }.start();
                            }

                            for( TheGame bid : info.getBids() ) {
                                bids.add( bid );
                            }

                            bidAdapter.notifyDataSetChanged();
                            // The empty text, which also opens the bid dialog, is shown exactly
                            // when the response held no bids.
                            emptyText.setVisibility( bids.isEmpty() ? View.VISIBLE : View.GONE );
                        } catch( Exception e ) {
                            // If applying the response fails, the main activity is asked to reload
                            // tab 2, when instance is set.
                            if( MainActivity.instance != null ) {
                                MainActivity.instance.selectDrawerItem( 2 );
                            }
                            e.printStackTrace();
                        }
                    }
                } );

                if( !retry ) {
                    ((ResultCallbacks) activity).onRefresh();
                }

                if( retry ) {
                    fetchGame();
                }
            }
        } );
        // A failed connection with status code -1 shows the generic error toast; in every case the
        // empty text is updated from the current list, which this path leaves unchanged.
        request.addCallback( ResultCode.CON_FAILED, new ResponseCallback() {
            private final boolean retry = false;
            @Override
            public void onResponse( final ApiResponse response ) throws Exception {
                activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        if (response.statusCode == -1) {
                            ToastHelper.showToast( activity, R.string.generic_an_error_ocurred );
                        }
                        emptyText.setVisibility( bids.isEmpty() ? View.VISIBLE : View.GONE );
                    }
                } );

                ((ResultCallbacks) activity).onRefresh();

                if( retry ) {
                    fetchGame();
                }
            }
        } );
        // Any other status leaves the bids unchanged and only refreshes the host and the
        // empty-text visibility on the UI thread.
        request.addCallback( ResultCode.OTHERWISE, new ResponseCallback() {
             private final boolean retry = false;
            @Override
            public void onResponse( ApiResponse response ) {
                activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        ((ResultCallbacks) activity).onRefresh();
                        emptyText.setVisibility( bids.isEmpty() ? View.VISIBLE : View.GONE );
                    }
                } );

                if( retry ) {
                    fetchGame();
                }
            }
        } );

        // The callbacks are all registered before the request is sent.
        client.execute( request, false );
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {

        // The game menu, which holds the help item, is added before the superclass handles the
        // menu.
        inflater.inflate( R.menu.the_game_menu, menu );
        super.onCreateOptionsMenu( menu, inflater );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        int id = item.getItemId();

        // The help item shows one showcase view on the total ticker; the result of super is
        // returned for this item as for any other.
        if( id == R.id.action_help ) {
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {

                    TypedValue typedvalueattr = new TypedValue();
                    activity.getTheme().resolveAttribute( R.attr.showcase_mask, typedvalueattr, true );
                    int color = typedvalueattr.data;

                    uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder showcaseViewBuilder = new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder( activity )
                            .setTarget( totalTicker )
                            .withRectangleShape()
                            .setMaskColour( color )
                            .setDismissOnTouch(true)
                            .setDismissText( getString( R.string.showcase_got_it ) )
                            .setContentText( getString( R.string.showcase_fragment_the_game_short ) )
                            .singleUse(Long.toString(System.currentTimeMillis()));

                    // Showing the help view reports a completed showcase to the host, and closing
                    // it reports a skipped one.
                    showcaseViewBuilder.setListener( new uk.co.deanwild.materialshowcaseview.IShowcaseListener() {
                        @Override
                        public void onShowcaseDisplayed() {
                            ((ShowcaseCallbacks) activity).onShowcaseCompleted();
                        }

                        @Override
                        public void onShowcaseDismissed() {
                            ((ShowcaseCallbacks) activity).onShowcaseSkipped();
                        }
                    });

                    showcaseViewBuilder.show();
                }
            } );
        }

        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so its ticks no longer write into the text view of a destroyed
        // layout.
        if( timeCountdown != null ) timeCountdown.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the fragment is not attached, drawer item 2 is selected on the main activity.
        if( !isAdded() ) {
            MainActivity.instance.selectDrawerItem( 2 );
        }

        // The activity field is refreshed here, so callbacks created after this point use the
        // current host.
        activity = getActivity();

        // showcase is created in onCreateView, which runs before onResume. The game is fetched
        // only when showcase.hasFired() returns true and the host reports no active showcase.
        if( showcase.hasFired() && !((ShowcaseCallbacks) activity).isShowcaseActive() ) {
            fetchGame();
        }
    }
}
