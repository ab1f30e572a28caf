/*
 * Decodes and re-encodes a fingerprint callback record: result and id, a fixed 384-byte template,
 * quality, template type and size, a fixed image field turned into a Bitmap, then an update flag,
 * finger index and scan timeout. setData and getData walk the same field order so their offsets
 * line up.
 */
package com.belrevo.sdk.callback;

import android.graphics.Bitmap;

import com.belrevo.sdk.util.CodeMap;
import com.belrevo.sdk.util.SvpUtil;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class Fingerprint extends CallbackData {
  public final static int FINGERPRINT_TEMPLATE_SIZE = 384;
  public final static int FINGER_BITMAP_BUFF_SIZE = 88118;

  public int id;
  public byte[] template;
  public int quality;
  public int templateType;
  public int templateSize;

  public int fingerprintIndex;
  public int scanTimeout;
  public boolean isUpdated;

  public Bitmap image;

  /**
   * The template array must exist before clearData, which fills it.
   */
  public Fingerprint() {
    this.template = new byte[FINGERPRINT_TEMPLATE_SIZE];
    this.clearData();
  }

  @Override
  public void clearData() {
    // Keeps the template array and zeros its contents; image and time are left unchanged.
    Arrays.fill(this.template, (byte) 0x00);

    this.result = 0;
    this.id = 0;
    this.quality = 0;
    this.templateType = 0;
    this.templateSize = 0;
    this.fingerprintIndex = 0;
    this.scanTimeout = 0;
    this.isUpdated = false;
  }

  @Override
  public int setData(byte[] data, int startIndex) {
    int index = 0;
    this.time = SvpUtil.getCurrentTime();
    this.result = SvpUtil.convertInt32ToInt(data, startIndex + index);
    // The raw device result is replaced by its SDK code.
    this.result = CodeMap.toSdkErrorCode(this.result);
    index += 4;

    this.id = SvpUtil.convertInt32ToInt(data, startIndex + index);
    index += 4;

    System.arraycopy(data, startIndex + index, this.template, 0, FINGERPRINT_TEMPLATE_SIZE);
    index += FINGERPRINT_TEMPLATE_SIZE;

    this.quality = SvpUtil.convertInt32ToInt(data, startIndex + index);
    index += 4;

    this.templateType = SvpUtil.convertInt32ToInt(data, startIndex + index);
    index += 4;

    this.templateSize = SvpUtil.convertInt32ToInt(data, startIndex + index);
    index += 4;

    byte[] buffer = new byte[FINGER_BITMAP_BUFF_SIZE];
    Arrays.fill(buffer, (byte) 0x00);
    // The whole image field is copied even if the picture is shorter, keeping later offsets fixed.
    System.arraycopy(data, startIndex + index, buffer, 0, FINGER_BITMAP_BUFF_SIZE);
    index += FINGER_BITMAP_BUFF_SIZE;

    this.image = SvpUtil.byteArrayToBitmap(buffer);

    // One padding byte before and after the boolean flag
    this.isUpdated = SvpUtil.convertBoolToBoolean(data, startIndex + index + 1);
    index += 2;
    this.fingerprintIndex = SvpUtil.convertInt32ToInt(data, startIndex + index);
    index += 4;

    this.scanTimeout = SvpUtil.convertInt32ToInt(data, startIndex + index);
    index += 4;

    return startIndex + index;
  }

  @Override
  public int getData(byte[] buffer, int startIndex) {
    int nIndex = startIndex;
    nIndex = SvpUtil.convertInt32ToByte(this.result, buffer, nIndex);
    nIndex = SvpUtil.convertInt32ToByte(this.id, buffer, nIndex);
    System.arraycopy(this.template, 0, buffer, nIndex, FINGERPRINT_TEMPLATE_SIZE);
    nIndex += FINGERPRINT_TEMPLATE_SIZE;
    nIndex = SvpUtil.convertInt32ToByte(this.quality, buffer, nIndex);
    nIndex = SvpUtil.convertInt32ToByte(this.templateType, buffer, nIndex);
    nIndex = SvpUtil.convertInt32ToByte(this.templateSize, buffer, nIndex);

    // A null image writes a zero-filled field of the same size instead.
    if (image != null) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      image.compress(Bitmap.CompressFormat.PNG, 100, stream);
      byte[] byteArray = stream.toByteArray();
      // The compressed image is most often shorter than the field, whose rest stays as it is
      System.arraycopy(byteArray, 0, buffer, nIndex, Math.min(byteArray.length, FINGER_BITMAP_BUFF_SIZE));
    } else {
      byte[] fingerImage = new byte[FINGER_BITMAP_BUFF_SIZE];
      Arrays.fill(fingerImage, (byte) 0x00);
      System.arraycopy(fingerImage, 0, buffer, nIndex, FINGER_BITMAP_BUFF_SIZE);
    }

    // Advances the full field length whatever the compressed size was.
    nIndex += FINGER_BITMAP_BUFF_SIZE;
    // Skips one byte before the flag, as setData reads it at offset plus one.
    nIndex = SvpUtil.convertBooleanToByte(this.isUpdated, buffer, nIndex + 1);

    nIndex = SvpUtil.convertInt32ToByte(this.fingerprintIndex, buffer, nIndex);
    nIndex = SvpUtil.convertInt32ToByte(this.scanTimeout, buffer, nIndex);

    return nIndex;
  }
}
