package com.melrolia.smartsports.pairshoes;

import android.app.Activity;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

/**
 * The camera scan of FihCaptureActivity. A decoded code does not end the screen: it goes to
 * FihCaptureActivity.onDecodeResult as a scan-result intent, so the chip can be connected there.
 */
public class FihCaptureManager extends CaptureManager {
    private final Activity mActivity;

    public FihCaptureManager(Activity activity, FihCompoundBarcodeView barcodeView) {
        super(activity, barcodeView);
        mActivity = activity;
    }

    @Override
    protected void returnResult(BarcodeResult rawResult) {
        ((FihCaptureActivity) mActivity).onDecodeResult(resultIntent(rawResult, null));
    }
}
