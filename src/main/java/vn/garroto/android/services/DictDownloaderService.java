package vn.garroto.android.services;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Supplies the salt, alarm receiver and public key that the DownloaderService base class asks for.
 */
public class DictDownloaderService extends DownloaderService {
  // You must use the public key belonging to your publisher account
  public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
  // You should also modify this salt
  public static final byte[] SALT = new byte[] {
    0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
  };

  @Override
  public byte[] getSALT() {
    return SALT;
  }

  /**
   * This receiver must also be declared in the manifest, or the alarm has nothing to wake.
   */
  @Override
  public String getAlarmReceiverClassName() {
    return APKExtensionReceiverAlarm.class.getName();
  }

  @Override
  public String getPublicKey() {
    return BASE64_PUBLIC_KEY;
  }
}
