/*
 * Handles package install and removal broadcasts: it resumes the offer wall, takes the package
 * name from the intent data and forwards it to the shared InstalledPackages instance.
 */
package tw.drateria.adwall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.drateria.adwall.OLOfferWall;
import tw.drateria.adwall.pkg.InstalledPackages;
import tw.drateria.adwall.pkg.ServiceLocator;

/**
 * 套件安裝與移除的廣播，交給 InstalledPackages（回報任務安裝、通知畫面）。
 */
public class PackageChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without a data URI carries no package name, so it is ignored before the
		// offer wall is resumed.
		if (intent.getData() == null) {
			return;
		}
		OLOfferWall.resume(context);
		// For a package: URI, the scheme-specific part is the bare name, e.g.
		// package:com.example.app gives com.example.app. Other actions still resume the offer wall
		// but reach neither branch.
		String packageName = intent.getData().getSchemeSpecificPart();
		InstalledPackages packages = ServiceLocator.get(InstalledPackages.class);
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			packages.addPackage(packageName);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			packages.removePackage(packageName);
		}
	}
}
