/*
 * Mutable name and value pair with two flags; unset fields default to null and false.
 */
package unnamed;

public final class Property
{
	public String name;
	public String value;
	public boolean enabled;
	public boolean hidden;
}
