/*
 * An event object with setters for a type code and a package name. Only the package name has a
 * getter, so receivers cannot read the type.
 */
package tw.drateria.adwall.event;

/** 套件安裝（type 1）或移除（type 2）。 */
public class PackageChangeEvent {
	private int type;
	private String packageName;

	public void setType(int type) {
		this.type = type;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}
}
