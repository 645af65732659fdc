/*
 * Builds QR code bitmaps with an optional logo in the centre. saveQrCode encodes a string with
 * ZXing at error correction level H and paints the module matrix as black and white pixels. It
 * then overlays the logo and writes the result as a JPEG file. createQrCode calls it at 255 by 255
 * and reads that file back, using Common.createQRCode when saving fails. It deletes the file
 * afterwards.
 */
package com.calvilix.ktv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.fentaria.bases.utils.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QrCodeUtils {

	/** Draws bmp2 over the centre of bmp1, scaled to a fifth of bmp1's width. */
	private static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
		if (bmp1 == null) {
			return null;
		}

		if (bmp2 == null) {
			return bmp1;
		}
		int bmp1Width = bmp1.getWidth();
		int bmp1Height = bmp1.getHeight();
		int bmp2Width = bmp2.getWidth();
		int bmp2Height = bmp2.getHeight();

		// A zero-sized base image gives null, while a zero-sized logo returns the base unchanged.
		if (bmp1Width == 0 || bmp1Height == 0) {
			return null;
		}

		if (bmp2Width == 0 || bmp2Height == 0) {
			return bmp1;
		}

		// For example, a base 255 px wide and a logo 100 px wide give 255 / 5 / 100 = 0.51, so the
		// logo is drawn 51 px wide.
		float ratio = (bmp1Width * 1.0F) / 5 / bmp2Width;

		Bitmap bmp = Bitmap.createBitmap(bmp1Width, bmp1Height, Bitmap.Config.ARGB_8888);
		Bitmap rBitmap = null;

		try {
			Canvas canvas = new Canvas(bmp);
			canvas.drawBitmap(bmp1, 0, 0, null);
			// The logo is placed at centred coordinates in unscaled space. Scaling about the
			// base's centre keeps its centre fixed while it shrinks or grows.
			canvas.scale(ratio, ratio, bmp1Width / 2, bmp1Height / 2);
			canvas.drawBitmap(bmp2, (bmp1Width - bmp2Width) / 2, (bmp1Height - bmp2Height) / 2, null);
			canvas.save();
			canvas.restore();
			rBitmap = bmp;
		} catch (Exception e) {
			rBitmap = null;
			// Any drawing failure makes overlay return null.
			e.getStackTrace();
		}

		return rBitmap;
	}

	public static Bitmap createQrCode(Context mContext, String musicUrl, Bitmap bitmap, String logoPath)
			throws WriterException {
		Bitmap qrBitmap;
		// logoPath is the file saveQrCode writes the JPEG to. The file is read back here and then
		// deleted whichever branch runs.
		if (saveQrCode(musicUrl, 255, 255, bitmap, logoPath)) {
			qrBitmap = BitmapFactory.decodeFile(logoPath);
		} else {
			qrBitmap = Common.createQRCode(musicUrl, 255);
		}
		// The delete result is ignored, and deletion also runs after the fallback branch.
		File delfile = new File(logoPath);
		delfile.delete();
		return qrBitmap;
	}

	public static boolean saveQrCode(String url, int w, int h, Bitmap bitmap, String filename) {
		boolean bSuccess = false;
		// A null or empty url returns false without creating the file.
		if (url == null || "".equals(url)) {
			return false;
		}
		try {

			Map<EncodeHintType, Object> hsMap = new HashMap<EncodeHintType, Object>();

			hsMap.put(EncodeHintType.CHARACTER_SET, "utf-8");

			// Level H is the highest of the four QR error correction levels.
			hsMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

			QRCodeWriter multiFormatWriter = new QRCodeWriter();

			BitMatrix bitMatrix = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE, w, h, hsMap);

			int width = w;

			int height = h;

			// Row-major pixel buffer. The module at (x, y) is stored at y * width + x.
			int[] pixels = new int[width * height];

			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Set modules become opaque black and clear ones opaque white.
					if (bitMatrix.get(x, y))
						pixels[y * width + x] = 0xff000000;
					else
						pixels[y * width + x] = 0xffffffff;
				}
			}

			Bitmap nBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			nBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

			if (bitmap != null) {
				// overlay can return null, and in that case nothing is written and the method
				// returns false.
				nBitmap = overlay(nBitmap, bitmap);
			}

			if (nBitmap != null) {
				try (FileOutputStream out = new FileOutputStream(filename)) {
					// Saved as JPEG at quality 100, and compress's result becomes the return
					// value. Try-with-resources closes the stream even if writing fails.
					bSuccess = nBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				}
			}

		} catch (WriterException | IOException e1) {
			// Encoding or file errors are logged and leave the result false.
			e1.printStackTrace();

		}
		return bSuccess;
	}
}
