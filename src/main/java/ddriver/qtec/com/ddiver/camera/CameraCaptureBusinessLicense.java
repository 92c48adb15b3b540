package ddriver.qtec.com.ddiver.camera;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

/**
 * Takes one picture through the phone's camera app and returns it to the caller as JPEG bytes:
 * extras "RESULT" (1 taken, 0 cancelled) and "BitmapBtyeArray". A result Intent is always set,
 * also when the permission is refused, no camera app exists or the user goes back.
 */
public class CameraCaptureBusinessLicense extends Activity {
	private static final int REQUEST_CAPTURE = 100;
	private static final int REQUEST_CAMERA_PERMISSION = 108;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) return;

		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
			onCapture();
		else
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
	}

	private void onCapture() {
		try {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
		} catch (ActivityNotFoundException e) {
			onFinish(null);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) onCapture();
		else onFinish(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		if (resultCode == RESULT_OK && data != null) bitmap = data.getParcelableExtra("data");
		onFinish(bitmap);
	}

	@Override
	public void onBackPressed() {
		onFinish(null);
	}

	private void onFinish(Bitmap bitmap) {
		Intent result = new Intent();
		if (bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			result.putExtra("RESULT", 1);
			result.putExtra("BitmapBtyeArray", out.toByteArray());
		} else {
			result.putExtra("RESULT", 0);
		}
		setResult(bitmap != null ? RESULT_OK : RESULT_CANCELED, result);
		finish();
	}
}
