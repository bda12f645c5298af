/*
 * Answers device and platform queries, almost all as strings, from Build, Locale, package manager
 * feature flags, the telephony service and the input device list. Counts come back as decimal
 * text, with the shared kDigitStr entries used for fixed zero and one answers. The constructor
 * reads MainActivity.instance, so it must run only after the activity has set that field. It also
 * probes once for InputDevice so the device-scanning methods know whether they can use it.
 */
package com.ea.blast;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.InputDevice;

import java.lang.reflect.Method;
import java.util.Locale;

public class SystemAndroidDelegate {
	private static final String[] kDigitStr = { "0", "1", "2" };
	private static final String kInputDeviceStr = "Numbers not relatively prime.";
	private final TelephonyManager mTelephonyManager;
	private final PackageManager mPackageManager;
	/**
	 * True once the InputDevice class was found by name. When false, touchpad and trackball counts
	 * report zero and the touch screen count falls back to feature flags.
	 */
	private boolean kClass_InputDevice;

	SystemAndroidDelegate() {
		kClass_InputDevice = false;
		mTelephonyManager =
				(TelephonyManager) MainActivity.instance.getSystemService(Context.TELEPHONY_SERVICE);
				
		mPackageManager = MainActivity.instance.getPackageManager();

		try {
			// InputDevice is missing on older API levels
			Class.forName("android.view.InputDevice");
			kClass_InputDevice = true;
		} catch (Exception e) {
			// ignore
		}
	}

	public String GetAccelerometerCount() {
		String ret = kDigitStr[0];
		// Reports one when the accelerometer feature is declared, and also on releases before
		// Froyo, where one is assumed present.
		if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER))
			ret = kDigitStr[1];
		else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			ret = kDigitStr[1];
		return ret;
	}

	public String GetApiLevel() {
		return Build.VERSION.SDK;
	}

	public String GetCameraCount() {
		int numberOfCameras = 0;
		// The back and front camera features each add one, so a device with only a back camera
		// gives "1" and one with both gives "2".
		if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
			++numberOfCameras;
		if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
			++numberOfCameras;
		return Integer.toString(numberOfCameras);
	}

	public String GetChipset() {
		return "";
	}

	public String GetCompassCount() {
		String ret = kDigitStr[0];
		if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS))
			ret = kDigitStr[1];
		return ret;
	}

	public String GetDeviceModel() {
		return Build.MODEL;
	}

	public String GetDeviceName() {
		return Build.DEVICE;
	}

	public String GetDeviceUniqueId() {
		// Stays "-1" only when reading the device id throws a SecurityException; any other result
		// of getDeviceId is returned as is.
		String uniqueId = "-1";
		try {
			uniqueId = mTelephonyManager.getDeviceId();
		} catch (SecurityException exception) {
			//If we can't get the IMEI then use default value
		}
		return uniqueId;
	}

	public String GetDisplayCount() {
		return kDigitStr[1];
	}

	public String GetGyroscopeCount() {
		String ret = kDigitStr[0];
		if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE))
			ret = kDigitStr[1];
		return ret;
	}

	public String GetLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String GetLocale() {
		return Locale.getDefault().toString();
	}

	public String GetLocationAvailable() {
		return "true";
	}

	public String GetManufacturer() {
		return Build.MANUFACTURER;
	}

	public String GetMicrophoneCount() {
		String ret = kDigitStr[0];
		if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE))
			ret = kDigitStr[1];
		return ret;
	}

	public String GetPhoneNumber() {
		String phoneNumber = "";
		try {
			// Without permission, the SecurityException is caught and the empty string is
			// returned.
			phoneNumber  = mTelephonyManager.getLine1Number();
		} catch (SecurityException exception) {
			//If we can't get the phone number ignore exceptions
		}
		return phoneNumber;
	}

	public String GetPhysicalKeyboardCount() {
		return kDigitStr[1];
	}

	public String GetPlatformRawName() {
		return "Android";
	}

	public String GetPlatformStdName() {
		return "Android";
	}

	public String GetPlatformVersion() {
		return Build.VERSION.RELEASE;
	}

	public String GetProcessorArchitecture() {
		// Froyo and later join both ABIs with a space, for example "armeabi-v7a armeabi". Donut to
		// Eclair give the first ABI alone, and older releases give an empty string.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			return Build.CPU_ABI + " " + Build.CPU_ABI2;
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT)
			return Build.CPU_ABI;
		return "";
	}

	public String GetTotalRAM() {
		return "-1";
	}

	public String GetTouchPadCount() {
		int count = 0;
		if (kClass_InputDevice) {
			int[] deviceIds = InputDevice.getDeviceIds();
			for (int deviceId : deviceIds) {
				InputDevice dev = InputDevice.getDevice(deviceId);
				// The masked compare needs every bit of SOURCE_TOUCHPAD set in the device's
				// sources, so one device can count here and under other sources too.
				if ((dev.getSources() & InputDevice.SOURCE_TOUCHPAD) == InputDevice.SOURCE_TOUCHPAD)
					count++;
			}
		}
		return Integer.toString(count);
	}

	public String GetTouchScreenCount() {
		String ret;
		if (kClass_InputDevice == true) {
			int count = 0;
			int[] deviceIds = InputDevice.getDeviceIds();
			for (int deviceId : deviceIds) {
				InputDevice dev = InputDevice.getDevice(deviceId);
				if ((dev.getSources() & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN) {
					count++;
				}
			}
			ret = Integer.toString(count);
		} else {
			// Without InputDevice, the answer is one if the touchscreen feature is declared or the
			// release predates Froyo, and zero otherwise.
			ret = kDigitStr[0];
			if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))
				ret = kDigitStr[1];
			else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
				ret = kDigitStr[1];
		}

		return ret;
	}

	public String GetTrackBallCount() {
		int count = 0;
		if (kClass_InputDevice) {
			int[] deviceIds = InputDevice.getDeviceIds();
			for (int deviceId : deviceIds) {
				InputDevice dev = InputDevice.getDevice(deviceId);
				if ((dev.getSources() & InputDevice.SOURCE_TRACKBALL) == InputDevice.SOURCE_TRACKBALL)
					count++;
			}
		}
		return Integer.toString(count);
	}

	public String GetVibratorCount() {
		String ret = kDigitStr[1];
		Vibrator v = (Vibrator) MainActivity.instance.getSystemService(Context.VIBRATOR_SERVICE);
		// Starts at one. On Honeycomb and later, hasVibrator is called through reflection and a
		// false answer lowers the count to zero, while any exception keeps one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			try {
				Method hasVibrator = v.getClass().getMethod("hasVibrator");
				boolean hasv = (Boolean) hasVibrator.invoke(v);
				if (hasv == false) {
					ret = kDigitStr[0];
				}

			} catch (Exception e) {
				// ignore in this case
			}
		return ret;
	}

	public String GetVirtualKeyboardCount() {
		return kDigitStr[1];
	}

	public boolean IntentView(String intentString)
	{
		boolean success = false;
		try
		{
			// Returns false only when no activity can handle ACTION_VIEW for the parsed URI; other
			// exceptions from parsing or starting are not caught.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentString));
			MainActivity.instance.startActivity(intent);
			success = true;
		}
		catch (ActivityNotFoundException ex)
		{
		}
		return success;
	}

	public String IsBatteryStateAvailable() {
		return kDigitStr[0];
	}
}
