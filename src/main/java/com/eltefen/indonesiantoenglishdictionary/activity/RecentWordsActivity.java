/*
 * Lists the words recorded as recently viewed, opens a word's meaning on tap, and removes a word
 * from the recents after a confirmed long press. The list is read again from WordDatabase in every
 * onResume and wrapped in a new RecentWordsAdapter, so changes made on other screens show when the
 * user returns. Removal updates the database, the in-memory list and the adapter together, then
 * toggles the empty-list message. A banner ad uses a shared Handler and runnable, started in
 * onResume, retried while offline and cancelled in onPause.
 */
package com.eltefen.indonesiantoenglishdictionary.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dictionary.app.core.adapter.RecentWordsAdapter;
import app.dictionary.WordDatabase;
import app.model.FavoriteWord;

import java.util.ArrayList;

public class RecentWordsActivity extends AppCompatActivity {

    private AdView adView;
    private final Handler handler = new Handler();
    private int retryDelay = 3000;
    private int maxRetryDelay = 10000;
    /**
     * Replaced in each onResume; the positions passed to the click and long-click listeners index
     * into this list.
     */
    private ArrayList<FavoriteWord> recentWords = new ArrayList<>();
    private RecentWordsAdapter recentWordsAdapter;
    /**
     * Created in onCreate, which runs before the first onResume reads recent words from it.
     */
    private WordDatabase recentWordsStore;
    private TextView noRecentWordsText;
    private ListView recentWordsList;
    private Toolbar toolbar;
    /**
     * One shared instance so removeCallbacks can cancel any queued banner attempt before another
     * is posted.
     */
    private Runnable adRecallRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads", "Recall");
            requestAd();
        }
    };

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these calls
        // depend on that order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.recent_words));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(getResources().getDimension(R.dimen._5sdp));
        }
        noRecentWordsText = (TextView) findViewById(R.id.no_recent_words_text);
        recentWordsList = (ListView) findViewById(R.id.recent_words_view);
    }

    private void setupAdListener() {
        // Hides the banner after a failed load and shows it once an ad arrives; other callbacks
        // only log.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("Ads", "onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("Ads", "onAdFailedToLoad: " + errorCodeToMessage(errorCode));
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                Log.d("Ads", "onAdLoaded");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                Log.d("Ads", "onAdOpened");
            }
        });
    }

    /**
     * Loads a banner when online; otherwise queues the runnable again after 10000 ms until a
     * network appears or stopAdLoading cancels it.
     */
    private final void requestAd() {
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
        } else {
            // No connection: try again later
            retryDelay = maxRetryDelay;
            handler.removeCallbacks(adRecallRunnable);
            handler.postDelayed(adRecallRunnable, retryDelay);
        }
    }

    /**
     * Gives log text for the four known AdRequest error codes; any other code leaves the message
     * empty.
     */
    private String errorCodeToMessage(int errorCode) {
        String errorMessage = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR: {
                errorMessage = "Internal error";
                break;
            }
            case AdRequest.ERROR_CODE_INVALID_REQUEST: {
                errorMessage = "Invalid request";
                break;
            }
            case AdRequest.ERROR_CODE_NETWORK_ERROR: {
                errorMessage = "Network Error";
                break;
            }
            case AdRequest.ERROR_CODE_NO_FILL: {
                errorMessage = "No fill";
                break;
            }
        }
        return errorMessage;
    }

    private void initAdView() {
        adView = (AdView) findViewById(R.id.adView);
        // Hidden first, then shown only with a network; the listener sets the final state after a
        // load result.
        adView.setVisibility(View.GONE);
        if (isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        setupAdListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_words);

        initViews();
        initAdView();

        // Built before the listeners below and before onResume, both of which use it.
        recentWordsStore = new WordDatabase(this);
        recentWordsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(RecentWordsActivity.this, WordMeaningActivity.class);
                intent.putExtra("id", recentWords.get(position).getId());
                // langId 0 gives the title "Indonesian to English"; any other value gives "English
                // to Indonesian".
                intent.putExtra("title", (recentWords.get(position).getLangId() == 0 ? "Indonesian to English" : "English to Indonesian"));
                intent.putExtra("word", recentWords.get(position).getWord());
                intent.putExtra("add_to_recent", false);
                startActivity(intent);
            }
        });

        recentWordsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RecentWordsActivity.this);
                builder.setTitle("Confirm Remove");
                builder.setMessage("Are you sure you want to remove this word from recents?");
                builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The database row is cleared first, using the entry at position before
                        // remove shifts the later items down by one.
                        recentWordsStore.unmarkRecent(recentWords.get(position).getId());
                        recentWords.remove(position);
                        recentWordsAdapter.notifyDataSetChanged();
                        // Shows the empty-list message once the last word has been removed.
                        noRecentWordsText.setVisibility(recentWords.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyAdView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                // Home calls onBackPressed; the method returns false for every item.
                return false;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes queued retries before onDestroy sets adView to null.
        stopAdLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up words viewed or removed elsewhere while this screen
        // was in the background.
        recentWords = recentWordsStore.getRecentWords();
        noRecentWordsText.setVisibility(recentWords.size() == 0 ? View.VISIBLE : View.GONE);
        // A new adapter over the fresh list replaces the old one, so rows always match
        // recentWords.
        recentWordsAdapter = new RecentWordsAdapter(this, recentWords);
        recentWordsList.setAdapter(recentWordsAdapter);
        startAdLoading();
    }

    public void destroyAdView() {
        Log.e("Ads", "Destroy");
        // Called only from onDestroy, after onPause has already cancelled queued retries.
        adView.destroy();
        adView = null;
    }

    /**
     * True only when an active network exists and is both connected and available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable())
            return true;
        return false;
    }

    public void startAdLoading() {
        Log.i("Ads", "Starts");
        if (isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        // Resumes the banner paused in stopAdLoading.
        adView.resume();
        handler.removeCallbacks(adRecallRunnable);
        // Removing first keeps at most one attempt queued; a zero delay runs requestAd on the next
        // main-loop pass.
        handler.postDelayed(adRecallRunnable, 0);
    }

    public void stopAdLoading() {
        Log.e("Ads", "Ends");
        // Cancels the queued attempt so no retry fires while paused.
        handler.removeCallbacks(adRecallRunnable);
        adView.pause();
    }

}
