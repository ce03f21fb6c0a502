/*
 * Builds the scan view in its constructor. A FilterBackgroundView covers the whole view, the
 * library's viewfinder is hidden, and a preview state listener hands the framing rectangle to the
 * scan window once the preview size is known. Only previewSized acts; the other camera states are
 * ignored.
 */
package com.melrolia.smartsports.pairshoes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

/**
 * Camera preview of the QR scan, with the app's scan window (FilterBackgroundView) drawn over the
 * framing rectangle in place of the stock viewfinder.
 */
public class FihCompoundBarcodeView extends CompoundBarcodeView {

    public FihCompoundBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final FilterBackgroundView scanWindow = new FilterBackgroundView(context, null);
        addView(scanWindow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        getViewFinder().setVisibility(View.GONE);
        getBarcodeView().addStateListener(new CameraPreview.StateListener() {
            @Override
            public void previewSized() {
                // The framing rectangle exists only after the preview is sized, so it cannot be
                // set in the constructor.
                scanWindow.setFrame(getBarcodeView().getFramingRect());
            }

            @Override
            public void previewStarted() {
            }

            @Override
            public void previewStopped() {
            }

            @Override
            public void cameraError(Exception error) {
            }

            @Override
            public void cameraClosed() {
            }
        });
    }
}
