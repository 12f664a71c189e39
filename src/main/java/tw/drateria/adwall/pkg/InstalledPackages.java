/*
 * Keeps a cache of installed package names and reacts to installs and removals. The map is static
 * and shared by every instance, while the scan throttle is per instance. isPackageAllowed and
 * refreshInstalled fill the cache. addPackage and removePackage update it, adjust the
 * MissionManager pending state, call notifyChanged or notifyRemoved, and post a
 * PackageChangeEvent.
 */
package tw.drateria.adwall.pkg;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.List;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.command.ApiClient;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.MissionReportTask;
import tw.drateria.adwall.comm.EventBus;
import tw.drateria.adwall.comm.MissionManager;
import tw.drateria.adwall.event.PackageChangeEvent;
import tw.drateria.adwall.util.AppUtil;
import tw.drateria.adwall.util.Logger;
import tw.drateria.adwall.util.StringUtils;

public class InstalledPackages extends BasePackages {

	/**
	 * Used as a set: each key maps to itself.
	 */
	protected static HashMap<String, String> packages = new HashMap<String, String>();

	private int lastScanTime = 0;

	@Override
	public void onInit() {
	}

	/**
	 * An empty name returns false, and a cached name returns true with no lookup. Otherwise
	 * PackageManager is queried and a package it finds is cached; if the lookup throws,
	 * AppUtil.isInstalled decides the result.
	 */
	public boolean isPackageAllowed(String packageName) {
		if (StringUtils.isEmpty(packageName)) {
			return false;
		}
		if (!packages.containsKey(packageName)) {
			try {
				PackageManager pm = OfferWallConfig.getAppContext()
						.getPackageManager();
				ApplicationInfo info = pm.getApplicationInfo(packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				if (info != null) {
					packages.put(info.packageName, info.packageName);
				}
			} catch (Exception e) {
				return AppUtil.isInstalled(packageName);
			}
		}
		return true;
	}

	public HashMap<String, String> getPackages() {
		return packages;
	}

	public void addPackage(String packageName) {
		packages.put(packageName, packageName);
		Logger.log("addPackage 1: " + packageName);
		// When a mission is pending for this package, reports the install through
		// MissionReportTask without a callback.
		if (MissionManager.getInstance().isPending(packageName, true)) {
			Logger.log("addPackage 2: " + packageName);
			MissionManager.getInstance().setPending(packageName, true);

			CommandParams params = new CommandParams();
			params.put("package", packageName);
			params.put("type", "install");
			ApiClient.getInstance().execute(MissionReportTask.class, params,
					null);
		}
		notifyChanged(packageName);

		Logger.log("addPackage 3: " + packageName);
		PackageChangeEvent e = new PackageChangeEvent();
		// Type 1 marks an added package; removePackage posts type 2.
		e.setType(1);
		e.setPackageName(packageName);
		EventBus.getInstance().post(e);
		Logger.log("addPackage 4: " + packageName);
	}

	public void refreshInstalled() {
		// Skips the scan if the last completed scan was less than 30 AppUtil.now units ago;
		// because lastScanTime starts at 0, the first call scans.
		if (AppUtil.now() - lastScanTime < 30) {
			return;
		}

		List<PackageInfo> items = OfferWallConfig.getAppContext()
				.getPackageManager().getInstalledPackages(0);
		try {
			for (int i = 0; i < items.size(); i++) {
				PackageInfo item = items.get(i);
				// skip system apps that have not been updated
				if ((item.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0
						&& (item.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
					continue;
				}
				// Scans only add names; packages removed since an earlier scan are not dropped
				// here.
				packages.put(item.packageName, item.packageName);
			}
			// Updated only after a full pass, so a pass that throws is retried on the next call
			// instead of waiting out the throttle.
			lastScanTime = AppUtil.now();
		} catch (Exception e) {

		}
	}

	public void removePackage(String packageName) {
		packages.remove(packageName);
		// Clears the pending flag when a mission was pending for the removed package.
		if (MissionManager.getInstance().isPending(packageName)) {
			MissionManager.getInstance().setPending(packageName, false);
		}
		notifyRemoved(packageName);

		PackageChangeEvent e = new PackageChangeEvent();
		e.setType(2);
		e.setPackageName(packageName);
		EventBus.getInstance().post(e);
	}

}
