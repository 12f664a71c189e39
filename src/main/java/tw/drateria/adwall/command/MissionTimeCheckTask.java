/*
 * Decides whether a mission's package has run long enough. It compares the latest MissionRunRecord
 * span with the mission's maxWait. Result 3 means the package is not allowed, 1 means there is no
 * record and the task fails, and 2 means the span is too short. The task succeeds otherwise.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.activeandroid.query.Select;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.model.MissionRunRecord;
import tw.drateria.adwall.pkg.InstalledPackages;
import tw.drateria.adwall.pkg.ServiceLocator;
import tw.drateria.adwall.util.StringUtils;

public class MissionTimeCheckTask extends BaseTask {
	/**
	 * Default is 300 seconds (5*60), replaced by the checked mission's maxWait when it is present.
	 */
	private int maxWaitSeconds = 5 * 60;
	
	@Override
	public void execute() {
		if (getArgs() == null || getArgs().getData() instanceof Mission == false) {
			return;
		}

		Mission mission = (Mission) getArgs().getData();
		String packageName = mission.packageName;

		if (StringUtils.isEmpty(packageName)) {
			return;
		}

		if (!StringUtils.isEmpty(mission.maxWait)) {
			// Integer.parseInt throws on a non-numeric maxWait. The value also stays in the field
			// for later runs of this instance.
			maxWaitSeconds = Integer.parseInt(mission.maxWait);
		}
		InstalledPackages missionDao = ServiceLocator.get(InstalledPackages.class);
		if (!missionDao.isPackageAllowed(packageName)) {
			getResult().setResult(3);
			fail();
			return;
		}

		MissionRunRecord mission2 = new Select().from(MissionRunRecord.class).where("package = ?", packageName)
				.orderBy("Id DESC").executeSingle();

		if (mission2 == null) {
			getResult().setResult(1);
			fail();
		} else {
			// For example, a start of 100, an end of 350 and a maximum of 300 give a span of 250,
			// which is short, so the result is 2.
			if (mission2.endTime - mission2.startTime < maxWaitSeconds) {
				getResult().setResult(2);
				fail();
			} else {
				// The first successful check marks the record and sets result 1. Later ones
				// succeed without setting a result.
				if (mission2.reported == 0) {
					mission2.reported = 1;
					mission2.save();
					getResult().setResult(1);

					succeed();
				} else {
					succeed();
				}
			}
		}

	}

}
