package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Reads a gift-card code from its QR code for GiftCardDialog: the camera takes a picture, the
 * code in it is decoded and returned under "gcCode". No picture or no code returns RESULT_CANCELED.
 */
public class QRCodeScannerActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) return;
		try {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
		} catch (ActivityNotFoundException e) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap picture = (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null)
				? (Bitmap) data.getExtras().get("data") : null;
		String code = picture != null ? decode(picture) : null;
		if (code != null) {
			setResult(Activity.RESULT_OK, new Intent().putExtra("gcCode", code));
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

	static String decode(Bitmap picture) {
		int width = picture.getWidth();
		int height = picture.getHeight();
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
