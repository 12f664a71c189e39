/*
 * Checks whether a mission's package is present and allowed, and sets result 5 with succeed, or
 * result 3 with fail.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.pkg.InstalledPackages;
import tw.drateria.adwall.pkg.ServiceLocator;
import tw.drateria.adwall.util.StringUtils;

public class InstallCheckTask extends BaseTask {
	@Override
	public void execute() {
		// Without a Mission as the argument data, or with an empty package name, the task returns
		// without calling succeed or fail.
		if (getArgs() == null ||getArgs().getData() instanceof Mission == false) {
			return;
		}
		
		Mission mission = (Mission)getArgs().getData();
		String packageName = mission.packageName;
		
		if (StringUtils.isEmpty(packageName)) {
			return;
		}
		
		InstalledPackages installedPackages = ServiceLocator.get(InstalledPackages.class);
		// A miss triggers one refresh of the installed list and a second check, so a package
		// installed after the last refresh still passes.
		if (!installedPackages.isPackageAllowed(packageName)) {
			installedPackages.refreshInstalled();
			if (!installedPackages.isPackageAllowed(packageName)) {
				getResult().setResult(3);
				fail();
				return;
			}
		}
		
		
		getResult().setResult(5);
		succeed();
	}	
	
	
	
}
