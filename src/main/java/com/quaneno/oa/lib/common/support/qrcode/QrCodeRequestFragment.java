/*
 * Runs one QR scan per instance as a headless fragment and hands the scanned text to a callback.
 * newInstance picks a request code, show files the callback under that code in a static map and
 * attaches the fragment, onCreate asks the OA service to start the scan with that code, and
 * onActivityResult matches the returned code back to the callback, then drops the entry and the
 * fragment.
 */
package com.quaneno.oa.lib.common.support.qrcode;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.quaneno.oa.lib.protocol.ServiceRouter;
import com.quaneno.oa.lib.protocol.router.IOaService;

import java.lang.ref.SoftReference;
import java.util.Random;

public final class QrCodeRequestFragment extends Fragment {

    private static SparseArray<SoftReference<ScanCallback>> callbacks = new SparseArray<>();

    /**
     * Math.pow(2, 16) is 65536, so codes range from 0 to 65535.
     */
    private static int generateRequestCode() {
        Random random = new Random();
        return random.nextInt((int) Math.pow(2, 16));
    }

    public static QrCodeRequestFragment newInstance() {
        QrCodeRequestFragment fragment = new QrCodeRequestFragment();
        // Retaining the instance keeps it, with its arguments, across activity recreation while
        // the scan screen is in front.
        fragment.setRetainInstance(true);
        Bundle args = new Bundle();
        args.putInt("request_code", generateRequestCode());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        SoftReference<ScanCallback> reference = callbacks.get(requestCode);
        if (reference == null) {
            return;
        }
        // A soft reference can be cleared under memory pressure; then no result is delivered.
        ScanCallback callback = reference.get();
        if (callback == null) {
            return;
        }
        callback.onSuccess(data.getStringExtra("result"));
        callbacks.remove(requestCode);
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IOaService oaService = (IOaService) ServiceRouter.getService("/oa/service");
        if (oaService != null) {
            // getArguments is non-null only for instances built by newInstance.
            oaService.scanQrCode(this, getArguments().getInt("request_code"));
        }
    }

    public void show(Activity activity, ScanCallback callback) {
        // The callback is stored before the add is committed, so it is in place before onCreate
        // starts the scan.
        callbacks.put(getArguments().getInt("request_code"), new SoftReference<>(callback));
        activity.getFragmentManager().beginTransaction().add(this, activity.getClass().getName()).commitAllowingStateLoss();
    }
}
