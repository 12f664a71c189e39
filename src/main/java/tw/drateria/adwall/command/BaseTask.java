/*
 * Gives Task an empty execute, so subclasses override only the steps they need.
 */
package tw.drateria.adwall.command;

public class BaseTask extends Task {
	@Override
	public void execute() {}
}
