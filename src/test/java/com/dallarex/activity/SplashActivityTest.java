package com.dallarex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.dallarex.ibeacon.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher SplashActivity leads to the beacon list. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	
	private SplashActivity launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<?> launcher = Class.forName(intent.getComponent().getClassName());
		return (SplashActivity) Robolectric.buildActivity(launcher.asSubclass(SplashActivity.class), intent).setup().get();
	}
	
	@Test
	public void grantedLocationOpensBeaconListAfterDelay() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		SplashActivity splash = launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, next).setup().get();
		CharSequence title = ((Toolbar) scan.findViewById(R.id.toolbar)).getTitle();
		System.out.println("Launcher " + splash.getLocalClassName() + " opened " + scan.getLocalClassName() + " titled " + title);
		assertEquals("AXABeacon(0)", title.toString());
	}
	
	@Test
	public void missingLocationIsRequestedThenGrantOpensBeaconList() throws Exception {
		SplashActivity splash = launch();
		assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
			shadowOf(splash).getLastRequestedPermission().requestedPermissions);
		assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
		
		splash.onRequestPermissionsResult(1, shadowOf(splash).getLastRequestedPermission().requestedPermissions,
			new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(ScanActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
