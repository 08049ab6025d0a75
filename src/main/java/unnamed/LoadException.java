/*
 * Checked exception that carries an integer code; only classes in this package can construct it.
 */
package unnamed;

public final class LoadException extends Exception
{
	public int code;
	LoadException(final int code)
	{
		this.code = code;
	}
}
