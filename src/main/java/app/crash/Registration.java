/*
 * Immutable record of a name, an argument list and a value, paired with a CallbackListener. Only
 * the listener is package-visible; the other fields are private with no accessors.
 */
package app.crash;

import java.util.List;

final class Registration
{
	final CallbackListener listener;

	private final String name;

	private final List<String> args;

	private final Object value;

	Registration(String name, List<String> args, Object value, CallbackListener listener)
	{
		super();
		this.name = name;
		this.args = args;
		this.value = value;
		this.listener = listener;
	}
}
