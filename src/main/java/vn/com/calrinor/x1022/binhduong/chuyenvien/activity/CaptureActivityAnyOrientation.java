/*
 * Reuses the barcode scanner's capture screen unchanged under its own class name.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityAnyOrientation extends CaptureActivity {
}
