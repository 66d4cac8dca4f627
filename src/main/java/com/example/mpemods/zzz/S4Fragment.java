/*
 * Screen of eight items, each with a button and a checkbox, that on a click shows a non-cancelable
 * "downloading" dialog and, a second later, ticks that item and shows a completion dialog. A click
 * first needs a network connection; it then shows a preloaded interstitial if one is ready, or
 * else starts loading one for a later click. If storage write permission is missing, the click
 * only asks for it, and the user must click again once it is granted. When an interstitial is
 * shown, the completion step runs from the ad's dismiss callback (or its failure callback) instead
 * of from btnDownAll, with clickPos, showingInters and isRequesting carrying the click's state
 * across. Ticked items are kept in static flags, so a newly created view restores them.
 */
package com.example.mpemods.zzz;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.example.mpemods.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 */
public class S4Fragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach only when the context is an Activity; onCreateView and every later call rely
     * on it already being set.
     */
    private Activity mActivity;
    private CheckBox chDown1, chDown2, chDown3, chDown4, chDown5, chDown6, chDown7, chDown8;
    /**
     * Static, so they live as long as the class rather than this instance; onCreateView copies
     * them into the checkboxes.
     */
    public static boolean down1 = false, down2 = false, down3 = false, down4 = false, down5 = false, down6 = false, down7 = false, down8 = false;

    private Dialog alertDownloading;
    private InterstitialAd mInterstitialAd;
    /**
     * True while an interstitial load is in flight, so a click does not start a second load; both
     * load callbacks clear it.
     */
    private boolean isLoading;
    /**
     * Position 1 to 8 of the latest click, read later by the delayed step; a second click inside
     * the delay changes which item gets ticked.
     */
    private int clickPos;
    /**
     * True when the latest click had to ask for permission; the ad-dismiss callback checks it and
     * then skips the completion step.
     */
    private boolean isRequesting = false;
    /**
     * True when the current click showed an interstitial, so the result is left to the ad's dismiss
     * or failure callback.
     */
    private boolean showingInters;


    public S4Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        }

    }


    /**
     * The ad load and the dialog are set up here, once per view, so mActivity must already be
     * attached; the same dialog instance is reused by every click.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_s4, container, false);

        //down
        chDown1 = view.findViewById(R.id.chDown1);
        chDown2 = view.findViewById(R.id.chDown2);
        chDown3 = view.findViewById(R.id.chDown3);
        chDown4 = view.findViewById(R.id.chDown4);
        chDown5 = view.findViewById(R.id.chDown5);
        chDown6 = view.findViewById(R.id.chDown6);
        chDown7 = view.findViewById(R.id.chDown7);
        chDown8 = view.findViewById(R.id.chDown8);


        view.findViewById(R.id.btnDown1).setOnClickListener(this);
        view.findViewById(R.id.btnDown2).setOnClickListener(this);
        view.findViewById(R.id.btnDown3).setOnClickListener(this);
        view.findViewById(R.id.btnDown4).setOnClickListener(this);
        view.findViewById(R.id.btnDown5).setOnClickListener(this);
        view.findViewById(R.id.btnDown6).setOnClickListener(this);
        view.findViewById(R.id.btnDown7).setOnClickListener(this);
        view.findViewById(R.id.btnDown8).setOnClickListener(this);

        ///ad
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("YOUR_TEST_DEVICE_ID")).build();
        MobileAds.setRequestConfiguration(requestConfiguration);
        // The initialization callback is empty, and loadInterstitial starts right after without
        // waiting for it to finish.
        MobileAds.initialize(mActivity, initializationStatus -> {
        });

        loadInterstitial();

        alertDownloading = new Dialog(mActivity);
        alertDownloading.setContentView(R.layout.alert_downloading);
        // Back and outside taps cannot close it; only the delayed step in showDownloadDialog
        // dismisses it.
        alertDownloading.setCancelable(false);

        chDown1.setChecked(down1);
        chDown2.setChecked(down2);
        chDown3.setChecked(down3);
        chDown4.setChecked(down4);
        chDown5.setChecked(down5);
        chDown6.setChecked(down6);
        chDown7.setChecked(down7);
        chDown8.setChecked(down8);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Maps each button id to its position; any other id does nothing.
        switch (view.getId()) {
            case R.id.btnDown1:
                btnDownAll(1);
                break;
            case R.id.btnDown2:
                btnDownAll(2);
                break;
            case R.id.btnDown3:
                btnDownAll(3);
                break;
            case R.id.btnDown4:
                btnDownAll(4);
                break;
            case R.id.btnDown5:
                btnDownAll(5);
                break;
            case R.id.btnDown6:
                btnDownAll(6);
                break;
            case R.id.btnDown7:
                btnDownAll(7);
                break;
            case R.id.btnDown8:
                btnDownAll(8);
                break;

        }
    }

    private void btnDownAll(int clickPos) {
        this.clickPos = clickPos;
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, as does a network that is neither
        // connected nor connecting.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            // Reset on every click, so it is true only when this click itself shows a loaded ad.
            showingInters = false;
            if (mInterstitialAd != null) {
                showingInters = true;
                mInterstitialAd.show(mActivity);
            } else if (!isLoading) {
                loadInterstitial();
            }

            // Checked whether or not an ad was shown; when permission is missing, the downloading
            // dialog is not opened for this click.
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                isRequesting = true;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
            } else {
                isRequesting = false;
                alertDownloading.show();
                // The window background is made transparent so only the layout's own shape shows;
                // the width is 80% of the screen, e.g. 0.8 × 1080 = 864 px, and the height is the
                // full screen height.
                Objects.requireNonNull(alertDownloading.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDownloading.getWindow().setLayout((int) (0.8 * getResources().getDisplayMetrics().widthPixels), getResources().getDisplayMetrics().heightPixels);
                // When an ad is showing, the completion step waits for
                // onAdDismissedFullScreenContent or onAdFailedToShowFullScreenContent instead.
                if (!showingInters) showDownloadDialog();
            }
        } else {
            Toast.makeText(mActivity, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * A Handler created without a looper runs on the calling thread's looper, which is the main
     * thread here, so the checkbox and dialog updates run on the UI thread 1000 ms later.
     */
    private void showDownloadDialog() {
        try {
            new Handler().postDelayed(() -> {
                try {
                    switch (clickPos) {
                        case 1:
                            down1 = true;
                            chDown1.setChecked(true);
                            break;
                        case 2:
                            down2 = true;
                            chDown2.setChecked(true);
                            break;
                        case 3:
                            down3 = true;
                            chDown3.setChecked(true);
                            break;
                        case 4:
                            down4 = true;
                            chDown4.setChecked(true);
                            break;
                        case 5:
                            down5 = true;
                            chDown5.setChecked(true);
                            break;
                        case 6:
                            down6 = true;
                            chDown6.setChecked(true);
                            break;
                        case 7:
                            down7 = true;
                            chDown7.setChecked(true);
                            break;
                        case 8:
                            down8 = true;
                            chDown8.setChecked(true);
                            break;
                    }

                    // The downloading dialog is closed before the completion dialog opens, since
                    // it cannot be closed by the user.
                    alertDownloading.dismiss();
                    new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.text_downloaded_ok)
                            .setMessage(R.string.text_downloaded_was_ok)
                            .setIcon(R.drawable.ic_done_black_24dp)
                            .setPositiveButton("Ok", (dialogInterface, i) -> {
                            })
                            .show();
                } catch (Exception e) {
                    // Any exception inside the delayed step ends in a short toast with the
                    // completion title.
                    Toast.makeText(mActivity, getString(R.string.text_downloaded_ok), Toast.LENGTH_SHORT).show();
                }
            }, 1000);
        } catch (Exception e) {
            Toast.makeText(mActivity, getString(R.string.text_downloaded_ok), Toast.LENGTH_SHORT).show();
        }
    }


    private void loadInterstitial() {
        isLoading = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from the add_inter string resource; the callbacks below also clear
        // isLoading.
        InterstitialAd.load(mActivity, getString(R.string.add_inter), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        isLoading = false;
                        // Kept until the next connected click shows it.
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Ad Dismissed
                                mInterstitialAd = null;
                                // An interstitial shows only once, so it is dropped and a new one
                                // is loaded for the next click.
                                loadInterstitial();


                                // Without permission, no downloading dialog was opened for this
                                // click, so no result is shown.
                                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                if (isRequesting) return;
                                showDownloadDialog();

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Ad Failed to show, so no dismissal comes: an open downloading
                                // dialog goes on to the result here, else btnDownAll does.
                                mInterstitialAd = null;
                                showingInters = false;
                                // The downloading dialog is open only if permission was granted at
                                // click time, so this matches the cases where btnDownAll skipped
                                // showDownloadDialog for the ad.
                                if (alertDownloading.isShowing()) showDownloadDialog();
                            }


                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Ad showed fullscreen content.
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Clearing the flag lets the next connected click try a new load.
                        isLoading = false;
                        mInterstitialAd = null;
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 99 matches the request made in btnDownAll. An empty result or a denial only shows a
        // toast, and a grant does nothing further, so the item waits for another click.
        if (requestCode == 99) {
            if (grantResults.length < 1) {
                Toast.makeText(mActivity, "Permission required", Toast.LENGTH_SHORT).show();
            } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mActivity, "Permission required", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
