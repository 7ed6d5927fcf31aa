// Stand-in for zxingscanner's com.mylhyl.zxing.scanner.OnScannerCompletionListener: the decoded code (null when none was found).
package com.mylhyl.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {
    void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
