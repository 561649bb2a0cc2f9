/*
 * Key made of a list of keys and a parameter map, compared by value: equals and hashCode both use
 * the two fields, so keys built from equal lists and maps match in hash-based collections.
 * toString shows the formatted key list followed by the params.
 */
package app.crash;

import java.util.List;
import java.util.Map;

final class CallKey
{
	final List<String> keys;

	final Map<String, Object> params;

	public CallKey(List<String> keys, Map<String, Object> params)
	{
		this.keys = keys;
		this.params = params;
	}

	@Override
	public final boolean equals(Object object)
	{
		if (this == object)
		{
			return true;
		}
		if (!(object instanceof CallKey))
		{
			return false;
		}
		final CallKey callKey = (CallKey) object;
		return this.keys.equals(callKey.keys) && this.params.equals(callKey.params);
	}

	@Override
	public final int hashCode()
	{
		return this.keys.hashCode() * 31 + this.params.hashCode();
	}

	@Override
	public final String toString()
	{
		final String formatted = ListFormatter.format(this.keys);
		final String value = String.valueOf(this.params);
		// Sizes the builder exactly: 11 is the length of " (params: " plus the closing ")".
		final int length = String.valueOf(formatted).length() + 11 + value.length();
		return new StringBuilder(length).append(formatted).append(" (params: ").append(value).append(")").toString();
	}
}
