/*
 * Immutable value for one reward. The constructor is package-private, so instances are made inside
 * this package, as OLRewardResultList does when it copies the shared user and memo into each one.
 */
package tw.drateria.adwall;

/** 一筆任務獎勵。 */
public class OLRewardResult {
	private final String achieveId;
	private final int amount;
	private final String memo;
	private final String sign;
	private final long time;
	private final String user;

	OLRewardResult(String achieveId, int amount, String memo, String sign, long time, String user) {
		this.achieveId = achieveId;
		this.amount = amount;
		this.memo = memo;
		this.sign = sign;
		this.time = time;
		this.user = user;
	}

	public String getAchieveId() {
		return achieveId;
	}

	public int getAmount() {
		return amount;
	}

	public String getMemo() {
		return memo;
	}

	public String getSign() {
		return sign;
	}

	public long getTime() {
		return time;
	}

	public String getUser() {
		return user;
	}
}
