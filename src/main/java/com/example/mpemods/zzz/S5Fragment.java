/*
 * Drives the install step of a multi-part flow: eight buttons mark parts as installed, each gated
 * on download flags read from S4Fragment, with the eighth also needing every earlier part. A click
 * runs btnInstallAll, which checks connectivity, shows a preloaded interstitial ad when one is
 * ready, and checks the storage permission before showing a progress dialog. showDownloadDialog
 * then, after one second, sets the part's static inst flag and checkbox, and when every part is
 * done offers to open a bundled asset through openFile. The showingInters, isRequesting and
 * isLoading flags decide whether the ad callbacks or btnInstallAll start that final step.
 */
package com.example.mpemods.zzz;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.example.mbuild.BuildVariantPro;
import com.example.mpemods.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class S5Fragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used by nearly every method, onCreateView included, so it stays null if
     * the host context is not an Activity.
     */
    private Activity mActivity;
    /**
     * True from the permission request until a later btnInstallAll finds the permission granted;
     * while true, ad dismissal does not start showDownloadDialog.
     */
    private boolean isRequesting = false;
    private InterstitialAd mInterstitialAd;
    private CheckBox chInstall1, chInstall2, chInstall3, chInstall4, chInstall5, chInstall6, chInstall7, chInstall8;
    /**
     * Static, so install state outlives this fragment's view and instances within the process;
     * onCreateView copies them into the checkboxes, and onClick and showDownloadDialog read them.
     */
    public static boolean inst1, inst2, inst3, inst4, inst5, inst6, inst7, inst8;
    private Dialog alertDownloading;
    /**
     * Part number 1 to 8 from the latest btnInstallAll call, read later by the delayed task in
     * showDownloadDialog, so a second click before that task runs changes which part gets marked.
     */
    private int clickPos;
    /**
     * isLoading stops a second ad load while one is pending. showingInters means the ad's
     * dismissal or failure callback, not btnInstallAll, will start showDownloadDialog.
     */
    private boolean isLoading, showingInters;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            mActivity = (Activity) context;
        }
    }

    public S5Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s5, container, false);

        chInstall1 = view.findViewById(R.id.chInstall1);
        chInstall2 = view.findViewById(R.id.chInstall2);
        chInstall3 = view.findViewById(R.id.chInstall3);
        chInstall4 = view.findViewById(R.id.chInstall4);
        chInstall5 = view.findViewById(R.id.chInstall5);
        chInstall6 = view.findViewById(R.id.chInstall6);
        chInstall7 = view.findViewById(R.id.chInstall7);
        chInstall8 = view.findViewById(R.id.chInstall8);

        view.findViewById(R.id.btnInstall1).setOnClickListener(this);
        view.findViewById(R.id.btnInstall2).setOnClickListener(this);
        view.findViewById(R.id.btnInstall3).setOnClickListener(this);
        view.findViewById(R.id.btnInstall4).setOnClickListener(this);
        view.findViewById(R.id.btnInstall5).setOnClickListener(this);
        view.findViewById(R.id.btnInstall6).setOnClickListener(this);
        view.findViewById(R.id.btnInstall7).setOnClickListener(this);
        view.findViewById(R.id.btnInstall8).setOnClickListener(this);
        view.findViewById(R.id.btnReview).setOnClickListener(this);

        // Marks the listed device ID as a test device for the ad requests made after this
        // configuration is set.
        RequestConfiguration configuration =
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(Arrays.asList("B842CA8C97FCBAB4AE2F806E222E02F8"))
                        .build();
        MobileAds.setRequestConfiguration(configuration);
        // The empty callback means the ad load below does not wait for initialization to finish.
        MobileAds.initialize(mActivity, initializationStatus -> {});

        // Preloads so an ad is usually ready by the first install click.
        loadInterstitial();

        // Not cancelable, so the user cannot close it; only the delayed task in showDownloadDialog
        // dismisses it.
        alertDownloading = new Dialog(mActivity);
        alertDownloading.setContentView(R.layout.alert_downloading);
        alertDownloading.setCancelable(false);

        // Restores ticks from the static flags, so parts installed before the view was rebuilt
        // still show as done.
        chInstall1.setChecked(inst1);
        chInstall2.setChecked(inst2);
        chInstall3.setChecked(inst3);
        chInstall4.setChecked(inst4);
        chInstall5.setChecked(inst5);
        chInstall6.setChecked(inst6);
        chInstall7.setChecked(inst7);
        chInstall8.setChecked(inst8);

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnInstall1:
                if (S4Fragment.down1) btnInstallAll(1);
                else Toast.makeText(getActivity(), "Download of part 1 is required", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnInstall2:
                if (S4Fragment.down2) btnInstallAll(2);
                else Toast.makeText(getActivity(), "Download of part 2 is required", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnInstall3:
                if (S4Fragment.down3) btnInstallAll(3);
                else Toast.makeText(getActivity(), "Download of part 3 is required", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnInstall4:
                if (S4Fragment.down4) btnInstallAll(4);
                else Toast.makeText(getActivity(), "Download of part 4 is required", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnInstall5:
                if (S4Fragment.down5) btnInstallAll(5);
                else Toast.makeText(getActivity(), "Download of part 5 is required", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnInstall6:
                if (S4Fragment.down6) btnInstallAll(6);
                else Toast.makeText(getActivity(), "Download of part 6 is required", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnInstall7:
                if (S4Fragment.down7) btnInstallAll(7);
                else Toast.makeText(getActivity(), "Download of part 7 is required", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnInstall8:
                // Part 8 needs all eight download flags plus install flags 1 to 7; for example,
                // with every part downloaded but part 3 not installed, it shows the toast and does
                // not call btnInstallAll.
                if (S4Fragment.down1 && S4Fragment.down2 && S4Fragment.down3 && S4Fragment.down4 &&
                        S4Fragment.down5 && S4Fragment.down6 && S4Fragment.down7 && S4Fragment.down8) {
                    if (inst1 && inst2 && inst3 && inst4 && inst5 && inst6 && inst7) {
                        btnInstallAll(8);
                    } else {
                        Toast.makeText(getActivity(), "Required download and install all parts", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Required download and install all parts", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnReview:
                // Opens this app's own store page through the market scheme; startActivity throws
                // ActivityNotFoundException when no app handles that scheme.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName()));
                // NO_HISTORY drops the store screen from the back stack once it is left, and
                // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // The web link opens in any app that handles http, such as a browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mActivity.getPackageName())));
                }
                break;
        }
    }

    /**
     * Records the part, then runs the ad, permission and dialog steps in that order; with no
     * connection it only shows a toast, changing nothing but clickPos.
     */
    private void btnInstallAll(int clickPos){
        this.clickPos = clickPos;
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means no connection at all; a connection still being set up also
        // counts as connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            // Reset on each click so a true left from an earlier ad cannot stop showDownloadDialog
            // below.
            showingInters = false;
            if (mInterstitialAd != null) {
                showingInters = true;
                // show returns at once, so the permission check and progress dialog below still
                // run while the ad covers the screen; the ad's dismissal later starts
                // showDownloadDialog.
                mInterstitialAd.show(mActivity);
            } else {
                // When no ad is ready, this click goes on without one, and a load starts for a
                // later click unless one is already pending.
                if (!isLoading){
                    loadInterstitial();
                }
            }

            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                isRequesting = true;
                // Request code 99 is matched in onRequestPermissionsResult; a grant does not
                // resume this install, so the user must tap again.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);

            } else {
                isRequesting = false;
                // Stays up until showDownloadDialog's task dismisses it, whether that task was
                // started here or by the ad callbacks.
                alertDownloading.show();
                // The transparent background lets the dialog layout's own shape show;
                // requireNonNull throws if the dialog has no window.
                Objects.requireNonNull(alertDownloading.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Width is 80% of the screen and height the full screen; on a screen 1080 pixels
                // wide, 1080 * 0.80 = 864.0, cast to 864.
                alertDownloading.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels*0.80),
                        getResources().getDisplayMetrics().heightPixels);
                // When an ad is showing, its dismissal or failure to show starts this step
                // instead, so the part is marked once per click.
                if (!showingInters){
                    showDownloadDialog();
                }
            }
        }else {
            Toast.makeText(mActivity, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Waits one second on the calling thread's looper, then marks part clickPos installed, ticks
     * its checkbox, dismisses the progress dialog and shows a result dialog. An exception while
     * scheduling or inside the task ends in a toast instead.
     */
    private void showDownloadDialog(){
        try {
            // clickPos is read when the task runs, not when it is posted.
            new Handler().postDelayed(() -> {
                try {
                    switch (clickPos){
                        case 1:
                            inst1 = true;
                            chInstall1.setChecked(true);
                            break;
                        case 2:
                            inst2 = true;
                            chInstall2.setChecked(true);
                            break;
                        case 3:
                            inst3 = true;
                            chInstall3.setChecked(true);
                            break;
                        case 4:
                            inst4 = true;
                            chInstall4.setChecked(true);
                            break;
                        case 5:
                            inst5 = true;
                            chInstall5.setChecked(true);
                            break;
                        case 6:
                            inst6 = true;
                            chInstall6.setChecked(true);
                            break;
                        case 7:
                            inst7 = true;
                            chInstall7.setChecked(true);
                            break;
                        case 8:
                            inst8 = true;
                            chInstall8.setChecked(true);
                            break;
                    }
                    // Dismissed before the result dialog so the two never overlap.
                    alertDownloading.dismiss();
                    // Only when all eight downloads and all eight installs are done does the
                    // result dialog offer to open the asset; otherwise it just confirms this part.
                    if (S4Fragment.down1 && S4Fragment.down2 && S4Fragment.down3 && S4Fragment.down4 &&
                            S4Fragment.down5 && S4Fragment.down6 && S4Fragment.down7 && S4Fragment.down8 &&
                            inst1 && inst2 && inst3 && inst4 && inst5 && inst6 && inst7 && inst8) {
                        new AlertDialog.Builder(mActivity)
                                .setTitle(R.string.text_install_ok)
                                .setMessage(R.string.text_installation_was_ok_end)
                                .setIcon(R.drawable.ic_done_black_24dp)
                                .setPositiveButton("Open Minecraft PE", (dialog, which) -> {
                                    // Opens the bundled asset named mmod with the extension from
                                    // BuildVariantPro.getFileType1, which openFile also uses to
                                    // build the MIME type.
                                    openFile("mmod", BuildVariantPro.getFileType1());
                                }).show();
                    } else {
                        new AlertDialog.Builder(mActivity)
                                .setTitle(R.string.text_install_ok)
                                .setMessage(R.string.text_installation_was_ok)
                                .setIcon(R.drawable.ic_done_black_24dp)
                                .setPositiveButton("Ok", (dialog, which) -> {

                                }).show();
                    }
                }catch (Exception e){
                    // Flags and checkboxes set before the failing step stay set; this toast
                    // replaces the result dialog.
                    Toast.makeText(mActivity, getString(R.string.text_downloaded_ok), Toast.LENGTH_SHORT).show();
                }
            }, 1000);
        }catch (Exception e){
            Toast.makeText(mActivity, getString(R.string.text_downloaded_ok), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the manual folder in the cache, then on a later looper turn copies the asset out of
     * the APK into private files storage and from there into that folder, and asks the system to
     * open it. A handler lookup comes before startActivity so a missing handler gives a toast.
     */
    private void openFile(final String nameZipFile, final String mType) {
        File manualDir = new File(mActivity.getCacheDir(), "manual");
        // Runs synchronously before the posted task, so the task normally finds the folder emptied
        // or newly created and takes the copy branch.
        removeFolderFast(manualDir);
        new Handler().post(() -> {
            File file = new File(manualDir + "/" + nameZipFile + "." + mType);
            if (!file.exists()) {
                // Its file name doubles as the asset name, so the asset sits at the asset root as
                // nameZipFile + "." + mType; for example, "mmod" and a type "x" give "mmod.x".
                File filesCopy = new File(mActivity.getFilesDir(), nameZipFile + "." + mType);
                AssetManager assetManager = mActivity.getAssets();
                try {
                    InputStream in = assetManager.open(filesCopy.getName());
                    // MODE_PRIVATE replaces a copy left from an earlier opening.
                    OutputStream out = mActivity.openFileOutput(filesCopy.getName(), Context.MODE_PRIVATE);
                    copyFile(in, out);
                    in.close();
                    out.flush();
                    out.close();
                } catch (Exception e) {
                }
                // The file the view intent below points at.
                file = new File(manualDir + "/" + filesCopy.getName());
                try {
                    copy(filesCopy, file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // False when both copies failed; then nothing opens and no message is shown.
            if (file.exists()) {
                Intent intent;
                // From Android 7.0 a file URI passed to another app throws
                // FileUriExposedException, so a content URI from FileProvider with the authority
                // package name + ".provider" is used, with a read grant for the receiving app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent = new Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider
                            .getUriForFile(mActivity, mActivity.getPackageName() + ".provider",
                                    file), "application/" + mType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    // Older releases accept a plain file URI.
                    intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file),
                            "application/" + mType);
                }
                try {
                    // An empty match list means no installed app handles this MIME type, reported
                    // with the same toast as a failed start.
                    List<ResolveInfo> mListIntent = mActivity.getPackageManager().queryIntentActivities(intent, 0);
                    if (mListIntent.size() > 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(mActivity, R.string.text_minecraft_not_installed, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mActivity, R.string.text_minecraft_not_installed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Deletes the direct children of folder and then the mmod.mcaddon copy in private files
     * storage, or creates folder when it does not exist. list returns null when folder is a plain
     * file, which makes requireNonNull throw.
     */
    private void removeFolderFast(File folder) {
        if (folder.exists()) {
            if (Objects.requireNonNull(folder.list()).length > 0) {
                String[] files = folder.list();
                for (int i = 0; i < files.length; i++) {
                    new File(folder, files[i]).delete();
                }
            }
            File filesCopy = new File(mActivity.getFilesDir(),
                    "mmod.mcaddon");
            if (filesCopy.exists()) filesCopy.delete();
        } else {
            folder.mkdirs();
        }
    }

    /**
     * Streams in 1 KB chunks until read returns -1; the caller closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Copies src into dst through file channels; FileOutputStream truncates dst first, so any old
     * contents are replaced.
     */
    public void copy(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
    }

    /**
     * Sets isLoading before the asynchronous load so btnInstallAll does not start a second one;
     * both load callbacks clear it.
     */
    private void loadInterstitial(){
        isLoading = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit ID comes from the add_inter string resource.
        InterstitialAd.load(mActivity,getString(R.string.add_inter), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        isLoading = false;
                        // A stored ad is what makes btnInstallAll show it instead of loading one.
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // An interstitial shows once, so it is dropped and the next one is
                                // loaded right away.
                                mInterstitialAd = null;
                                loadInterstitial();
                                // Starts the marking step only when permission is granted and no
                                // request is pending; with a request pending, btnInstallAll never
                                // showed the progress dialog for this click.
                                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                        PackageManager.PERMISSION_GRANTED && !isRequesting) {
                                    showDownloadDialog();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                mInterstitialAd = null;
                                // No dismissal comes: an open progress dialog goes on here, else
                                // btnInstallAll does.
                                showingInters = false;
                                if (alertDownloading.isShowing()) showDownloadDialog();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Clearing isLoading lets the next install click retry the load.
                        isLoading = false;
                        mInterstitialAd = null;
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 99){
            // An empty result array, as on a cancelled request, is treated as a denial.
            if (grantResults.length >= 1) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mActivity, "Permission required", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity, "Permission required", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
